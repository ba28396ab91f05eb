package unnamed;

import android.net.wifi.SupplicantState;

/**
 * The Wi-Fi radio as it was read: whether it is on, and the connection's supplicant state.
 */
public class WifiState extends WifiInfoSnapshot {
    private final boolean enabled;

    public WifiState(boolean enabled, SupplicantState supplicantState) {
        super(supplicantState);
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
