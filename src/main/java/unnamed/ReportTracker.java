package unnamed;

/** Analytics event: a device health report was opened. */
public class ReportTracker {
    /** Records this event with {@link Analytics}. */
    public void send() {
        Analytics.logEvent("Device Health Report Viewed");
    }
}
