package unnamed;

/** The mobile data alert: raised when the mobile data settings need resetting (Device Data Settings). */
public final class FeatureListenerKg extends FeatureObservable {
    private static final FeatureListenerKg INSTANCE = new FeatureListenerKg();

    private FeatureListenerKg() {
        super("mobile_data_alert");
    }

    public static FeatureListenerKg getInstance() {
        return INSTANCE;
    }
}
