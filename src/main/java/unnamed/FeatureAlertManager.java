package unnamed;

/** The device restart alert as the Device Uptime screen sees it (the state of {@link FeatureListenerLb}). */
public final class FeatureAlertManager {
    private static final FeatureAlertManager INSTANCE = new FeatureAlertManager();

    private FeatureAlertManager() {
    }

    public static FeatureAlertManager getInstance() {
        return INSTANCE;
    }

    public boolean isAlertActive() {
        return FeatureListenerLb.getInstance().hasAlert();
    }

    public void register(FeatureObserver observer) {
        FeatureListenerLb.getInstance().addObserver(observer);
    }

    public void unregister(FeatureObserver observer) {
        FeatureListenerLb.getInstance().removeObserver(observer);
    }
}
