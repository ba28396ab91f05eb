package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

/**
 * Reads the Wi-Fi connection; while the radio is turning on or the connection is being made,
 * waits up to a timeout for it to settle.
 */
public final class WifiInfoReader {
    private static final long POLL_INTERVAL_MS = 100L;

    private WifiInfoReader() {
    }

    /**
     * Null when the device has no Wi-Fi or reports no connection information.
     */
    public static WifiInfoSnapshot getWifiInfo(Context context, long timeoutMs) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return null;
        }
        long end = SystemClock.uptimeMillis() + timeoutMs;
        WifiInfo info = wm.getConnectionInfo();
        while (isSettling(wm, info) && SystemClock.uptimeMillis() < end) {
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                DebugLog.logException(e, WifiInfoReader.class.getSimpleName() + ".getWifiInfo(): Interrupted.");
                Thread.currentThread().interrupt();
                break;
            }
            info = wm.getConnectionInfo();
        }
        return info == null ? null : new WifiInfoSnapshot(info.getSupplicantState());
    }

    private static boolean isSettling(WifiManager wm, WifiInfo info) {
        if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
            return true;
        }
        return wm.isWifiEnabled() && info != null && android.net.wifi.SupplicantState.isHandshakeState(info.getSupplicantState());
    }
}
