package unnamed;

/**
 * The saved state of the 911 trigger: when it was last saved and how many failures were counted.
 */
public class TriggerState {

    private final long timestamp;

    private final int failureCount;

    public TriggerState(long timestamp, int failureCount) {
        this.timestamp = timestamp;
        this.failureCount = failureCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getFailureCount() {
        return failureCount;
    }
}
