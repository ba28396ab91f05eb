package unnamed;

/** Posted on the main thread when a diagnostics configuration load has ended; no policy when it failed. */
public class ConfigLoadedEvent {
    private final PromptPolicy policy;

    public ConfigLoadedEvent(PromptPolicy policy) {
        this.policy = policy;
    }

    /** The loaded policy, or null when the configuration could not be loaded. */
    public PromptPolicy getPolicy() {
        return policy;
    }

    /** Delivers this event to the registered screens. */
    public void post() {
        ScreenTracker.post(this);
    }
}
