package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Analytics event: the Device Health screen was left, with how long it was shown. */
public class DeviceHealthLeftEvent {
    private final long durationMillis;

    public DeviceHealthLeftEvent(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    /** Records this event with {@link Analytics}, the time shown in whole seconds. */
    public void track() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("Duration", String.valueOf(durationMillis / 1000));
        Analytics.logEvent("Device Health Left", parameters);
    }
}
