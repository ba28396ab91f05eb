package unnamed;

/** A subscriber's opt-in state as the StatisticsStore keeps it. */
public class StoredState {
    private final IqState state;

    StoredState(String subscriberKey, IqState state) {
        this.state = state;
    }

    /** A copy of the stored choices; changing it does not change the store. */
    public IqState getState() {
        return new IqState(state);
    }
}
