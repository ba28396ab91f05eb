package unnamed;

/**
 * How often the GBA alert popup has been shown and when it was last shown.
 */
public class GbaState {

    private final int count;

    private final long timestamp;

    public GbaState(int count, long timestamp) {
        this.count = count;
        this.timestamp = timestamp;
    }

    public int getCount() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
