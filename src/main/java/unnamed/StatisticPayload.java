package unnamed;

/** One opt-in statistic as posted (Gson JSON): the three choices and when they were made. */
public class StatisticPayload {
    private final boolean diagnostics;
    private final boolean location;
    private final boolean offers;
    private final long timestamp;

    public StatisticPayload(boolean diagnostics, boolean location, boolean offers, long timestamp) {
        this.diagnostics = diagnostics;
        this.location = location;
        this.offers = offers;
        this.timestamp = timestamp;
    }
}
