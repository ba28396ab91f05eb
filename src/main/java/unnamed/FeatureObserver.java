package unnamed;

/**
 * Is told when an alert feature it observes changes. Each screen overrides the one callback name
 * it uses; every callback is made for each change.
 */
public interface FeatureObserver {
    default void onFeatureChange(FeatureChange change) {
    }

    default void onFeatureChanged(FeatureChange change) {
    }

    default void onAlertStateChanged(FeatureChange change) {
    }
}
