package unnamed;

/** The data plan check alert: raised when the data plan needs checking (Data Plan Check). */
public final class FeatureListenerKp extends FeatureObservable {
    private static final FeatureListenerKp INSTANCE = new FeatureListenerKp();

    private FeatureListenerKp() {
        super("data_plan_alert");
    }

    public static FeatureListenerKp getInstance() {
        return INSTANCE;
    }
}
