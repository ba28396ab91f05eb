/*
 * Turns the Wi-Fi radio on or off through the system WifiManager, taken from the application
 * context; a missing manager is skipped, and any exception is logged and not thrown, so callers
 * get no failure signal.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

/**
 * Switches the Wi-Fi radio on or off.
 */
public final class WifiController {
    private WifiController() {
    }

    public static void setWifiEnabled(Context context, boolean enabled) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                wm.setWifiEnabled(enabled);
            }
        } catch (Exception e) {
            DebugLog.logException(e, WifiController.class.getSimpleName() + ".setWifiEnabled(): Failed.");
        }
    }
}
