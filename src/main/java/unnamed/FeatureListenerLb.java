package unnamed;

/** The device restart alert: raised when the device has run long enough to need a restart (Device Uptime). */
public final class FeatureListenerLb extends FeatureObservable {
    private static final FeatureListenerLb INSTANCE = new FeatureListenerLb();

    private FeatureListenerLb() {
        super("device_restart_alert");
    }

    public static FeatureListenerLb getInstance() {
        return INSTANCE;
    }
}
