package unnamed;

/** The notification alert: raised when a pushed trigger waits on the Notifications tab. */
public final class FeatureListenerLd extends FeatureObservable {
    private static final FeatureListenerLd INSTANCE = new FeatureListenerLd();

    private FeatureListenerLd() {
        super("notification_alert");
    }

    public static FeatureListenerLd getInstance() {
        return INSTANCE;
    }
}
