package unnamed;

/** Posted on the main thread when a device health run has finished. */
public class DiagnosticCompletedEvent {
    /** Delivers this event to the registered screens. */
    public void post() {
        ScreenTracker.post(this);
    }
}
