/*
 * A singleton that passes every FeatureListener call to FeatureListenerLb's instance, so the alert
 * state lives there and observers added here are registered with that instance.
 */
package unnamed;

/** The device restart alert ({@link FeatureListenerLb}) for the Home screen's wildcards. */
public final class PrimaryAlertFeature implements FeatureListener {
    private static final PrimaryAlertFeature INSTANCE = new PrimaryAlertFeature();

    private PrimaryAlertFeature() {
    }

    public static PrimaryAlertFeature getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean hasAlert() {
        return FeatureListenerLb.getInstance().hasAlert();
    }

    @Override
    public void addObserver(FeatureObserver observer) {
        FeatureListenerLb.getInstance().addObserver(observer);
    }

    @Override
    public void removeObserver(FeatureObserver observer) {
        FeatureListenerLb.getInstance().removeObserver(observer);
    }
}
