/*
 * A singleton FeatureListener that forwards hasAlert, addObserver and removeObserver to the
 * FeatureListenerLd singleton, so the Home screen's wildcards can observe that alert through the
 * common interface.
 */
package unnamed;

/** The notification alert ({@link FeatureListenerLd}) for the Home screen's wildcards. */
public final class NotificationAlertFeature implements FeatureListener {
    /**
     * Created when the class loads; the private constructor prevents any other instance.
     */
    private static final NotificationAlertFeature INSTANCE = new NotificationAlertFeature();

    private NotificationAlertFeature() {
    }

    public static NotificationAlertFeature getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean hasAlert() {
        return FeatureListenerLd.getInstance().hasAlert();
    }

    @Override
    public void addObserver(FeatureObserver observer) {
        FeatureListenerLd.getInstance().addObserver(observer);
    }

    @Override
    public void removeObserver(FeatureObserver observer) {
        FeatureListenerLd.getInstance().removeObserver(observer);
    }
}
