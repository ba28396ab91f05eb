package unnamed;

/** Posted on the main thread when a device health run starts. */
public class DiagnosticStartedEvent {
    /** Delivers this event to the registered screens. */
    public void post() {
        ScreenTracker.post(this);
    }
}
