package unnamed;

/** Analytics event: the Device Health screen came to the front. */
public class DeviceHealthViewedEvent {
    /** Records this event with {@link Analytics}. */
    public void track() {
        Analytics.logEvent("Device Health Viewed");
    }
}
