package unnamed;

/**
 * The device restart alert as the Device Support screens see it (the state of {@link FeatureListenerLb}).
 */
public final class DeviceUptimeFeatureListener {
    private static final DeviceUptimeFeatureListener INSTANCE = new DeviceUptimeFeatureListener();

    private DeviceUptimeFeatureListener() {
    }

    public static DeviceUptimeFeatureListener getInstance() {
        return INSTANCE;
    }

    /** Whether the alert is raised. */
    public boolean isEnabled() {
        return FeatureListenerLb.getInstance().hasAlert();
    }

    public void addObserver(FeatureObserver observer) {
        FeatureListenerLb.getInstance().addObserver(observer);
    }

    public void removeObserver(FeatureObserver observer) {
        FeatureListenerLb.getInstance().removeObserver(observer);
    }
}
