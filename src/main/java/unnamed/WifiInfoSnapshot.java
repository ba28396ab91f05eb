package unnamed;

import android.net.wifi.SupplicantState;

/**
 * The Wi-Fi connection as it was read: the supplicant state (COMPLETED when connected).
 */
public class WifiInfoSnapshot {
    private final SupplicantState supplicantState;

    public WifiInfoSnapshot(SupplicantState supplicantState) {
        this.supplicantState = supplicantState;
    }

    public SupplicantState getSupplicantState() {
        return supplicantState;
    }
}
