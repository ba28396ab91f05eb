package unnamed;

/**
 * The data plan check alert as the Device Support screens see it (the state of {@link FeatureListenerKp}).
 */
public final class DataPlanFeatureListener {
    private static final DataPlanFeatureListener INSTANCE = new DataPlanFeatureListener();

    private DataPlanFeatureListener() {
    }

    public static DataPlanFeatureListener getInstance() {
        return INSTANCE;
    }

    /** Whether the alert is raised. */
    public boolean isEnabled() {
        return FeatureListenerKp.getInstance().hasAlert();
    }

    public void addObserver(FeatureObserver observer) {
        FeatureListenerKp.getInstance().addObserver(observer);
    }

    public void removeObserver(FeatureObserver observer) {
        FeatureListenerKp.getInstance().removeObserver(observer);
    }
}
