package unnamed;

/** Posted on the main thread when a test of the running device health run has a new result. */
public class TestResultUpdatedEvent {
    /** Delivers this event to the registered screens. */
    public void post() {
        ScreenTracker.post(this);
    }
}
