package unnamed;

/** Analytics event: a device health report was shared. */
public class ShareTracker {
    /** Records this event with {@link Analytics}. */
    public void send() {
        Analytics.logEvent("Device Health Report Shared");
    }
}
