package unnamed;

import android.content.Context;
import android.net.wifi.SupplicantState;

/**
 * Reads whether Wi-Fi is on and, when it is, its connection (see {@link WifiInfoReader}).
 */
public final class WifiStateReader {
    private WifiStateReader() {
    }

    public static WifiState getWifiState(Context context, long timeoutMs) {
        WifiInfoSnapshot info = WifiInfoReader.getWifiInfo(context, timeoutMs);
        boolean enabled = SettingsReader.isWifiEnabled(context);
        SupplicantState state = enabled && info != null ? info.getSupplicantState() : SupplicantState.DISCONNECTED;
        return new WifiState(enabled, state);
    }
}
