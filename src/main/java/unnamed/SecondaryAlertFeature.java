/*
 * Singleton that keeps no state of its own and forwards alert checks and observer registration to
 * FeatureListenerKp's instance. Observers added here are therefore notified by that instance.
 */
package unnamed;

/** The data plan check alert ({@link FeatureListenerKp}) for the Home screen's wildcards. */
public final class SecondaryAlertFeature implements FeatureListener {
    /**
     * Created eagerly when the class loads. The private constructor keeps it the only instance.
     */
    private static final SecondaryAlertFeature INSTANCE = new SecondaryAlertFeature();

    private SecondaryAlertFeature() {
    }

    public static SecondaryAlertFeature getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean hasAlert() {
        return FeatureListenerKp.getInstance().hasAlert();
    }

    @Override
    public void addObserver(FeatureObserver observer) {
        FeatureListenerKp.getInstance().addObserver(observer);
    }

    @Override
    public void removeObserver(FeatureObserver observer) {
        FeatureListenerKp.getInstance().removeObserver(observer);
    }
}
