package unnamed;

/** Posted on the main thread when the power saver has been switched on or off. */
public class PowerSaverToggleEvent {
    private final boolean on;

    public PowerSaverToggleEvent(boolean on) {
        this.on = on;
    }

    /** Whether the power saver is now on. */
    public boolean isOn() {
        return on;
    }

    /** Delivers this event to the registered screens. */
    public void post() {
        ScreenTracker.post(this);
    }
}
