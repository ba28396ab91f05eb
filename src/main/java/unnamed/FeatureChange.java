package unnamed;

/** A change of an alert feature's state, passed to its {@link FeatureObserver}s. */
public class FeatureChange {
    private final FeatureObservable source;
    private final boolean enabled;

    public FeatureChange(FeatureObservable source, boolean enabled) {
        this.source = source;
        this.enabled = enabled;
    }

    /** The feature whose state changed. */
    public FeatureObservable getSource() {
        return source;
    }

    /** Whether the feature's alert is now raised. */
    public boolean isEnabled() {
        return enabled;
    }
}
