/*
 * A singleton FeatureListener that forwards every call to FeatureListenerKg's instance, so its
 * alert state and its observers are that instance's.
 */
package unnamed;

/** The mobile data settings alert ({@link FeatureListenerKg}) for the Home screen's wildcards. */
public final class TertiaryAlertFeature implements FeatureListener {
    /**
     * Created with the class; getInstance returns this one object every time.
     */
    private static final TertiaryAlertFeature INSTANCE = new TertiaryAlertFeature();

    private TertiaryAlertFeature() {
    }

    public static TertiaryAlertFeature getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean hasAlert() {
        return FeatureListenerKg.getInstance().hasAlert();
    }

    @Override
    public void addObserver(FeatureObserver observer) {
        FeatureListenerKg.getInstance().addObserver(observer);
    }

    @Override
    public void removeObserver(FeatureObserver observer) {
        FeatureListenerKg.getInstance().removeObserver(observer);
    }
}
