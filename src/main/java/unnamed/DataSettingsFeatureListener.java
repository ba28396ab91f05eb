package unnamed;

/**
 * The mobile data settings alert as the Device Support screens see it (the state of {@link FeatureListenerKg}).
 */
public final class DataSettingsFeatureListener {
    private static final DataSettingsFeatureListener INSTANCE = new DataSettingsFeatureListener();

    private DataSettingsFeatureListener() {
    }

    public static DataSettingsFeatureListener getInstance() {
        return INSTANCE;
    }

    /** Whether the alert is raised. */
    public boolean isEnabled() {
        return FeatureListenerKg.getInstance().hasAlert();
    }

    public void addObserver(FeatureObserver observer) {
        FeatureListenerKg.getInstance().addObserver(observer);
    }

    public void removeObserver(FeatureObserver observer) {
        FeatureListenerKg.getInstance().removeObserver(observer);
    }
}
