package unnamed;

/** Posted when the device health feature is switched on or off; tells whether its screens show. */
public class FeatureToggleEvent {
    private final boolean visible;

    public FeatureToggleEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Delivers this event to the registered screens. */
    public void post() {
        ScreenTracker.post(this);
    }
}
