package unnamed;

/** An agent that is switched on once, when the app starts. */
public interface Activatable {
    void activate();
}
