package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Context;
import android.content.SharedPreferences;

import com.valsaro.pr.mytmobile.diagnostics.app.PreferencesType;

import java.io.IOException;
import java.util.Locale;

/**
 * The power saver's limits from the diagnostics configuration: the features it may not switch off,
 * and the screen brightness (percent) and screen timeout (seconds) it sets. The limits last loaded
 * are kept in the power saver preferences.
 */
public class FeatureLimits {
    private static final String KEY_ACCOUNT_SYNC_BLOCKED = "limit_account_sync_blocked";
    private static final String KEY_BLUETOOTH_BLOCKED = "limit_bluetooth_blocked";
    private static final String KEY_GPS_BLOCKED = "limit_gps_blocked";
    private static final String KEY_WIFI_BLOCKED = "limit_wifi_blocked";
    private static final String KEY_SCREEN_BRIGHTNESS = "limit_screen_brightness";
    private static final String KEY_SCREEN_TIMEOUT = "limit_screen_timeout";

    private final boolean accountSyncBlocked;
    private final boolean bluetoothBlocked;
    private final boolean gpsBlocked;
    private final boolean wifiBlocked;
    private final int screenBrightness;
    private final int screenTimeout;

    public FeatureLimits(boolean accountSyncBlocked, boolean bluetoothBlocked, boolean gpsBlocked, boolean wifiBlocked,
            int screenBrightness, int screenTimeout) {
        this.accountSyncBlocked = accountSyncBlocked;
        this.bluetoothBlocked = bluetoothBlocked;
        this.gpsBlocked = gpsBlocked;
        this.wifiBlocked = wifiBlocked;
        this.screenBrightness = screenBrightness;
        this.screenTimeout = screenTimeout;
    }

    public boolean isAccountSyncBlocked() {
        return accountSyncBlocked;
    }

    public boolean isBluetoothBlocked() {
        return bluetoothBlocked;
    }

    public boolean isGpsBlocked() {
        return gpsBlocked;
    }

    public boolean isWifiBlocked() {
        return wifiBlocked;
    }

    /** The screen brightness the power saver sets, in percent of the maximum. */
    public int getScreenBrightness() {
        return screenBrightness;
    }

    /** The screen timeout the power saver sets, in seconds. */
    public int getScreenTimeout() {
        return screenTimeout;
    }

    /** Keeps these limits as the ones last loaded. */
    public void save(Context context) {
        prefs(context).edit()
                .putBoolean(KEY_ACCOUNT_SYNC_BLOCKED, accountSyncBlocked)
                .putBoolean(KEY_BLUETOOTH_BLOCKED, bluetoothBlocked)
                .putBoolean(KEY_GPS_BLOCKED, gpsBlocked)
                .putBoolean(KEY_WIFI_BLOCKED, wifiBlocked)
                .putInt(KEY_SCREEN_BRIGHTNESS, screenBrightness)
                .putInt(KEY_SCREEN_TIMEOUT, screenTimeout)
                .commit();
    }

    /** The limits last loaded; before any load, those of the shipped {@link DiagnosticsConfiguration}. */
    public static FeatureLimits load(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(KEY_SCREEN_TIMEOUT)) {
            try {
                return DiagnosticsConfiguration.read(context).getLimits();
            } catch (IOException e) {
                DebugLog.logException(e, FeatureLimits.class.getSimpleName() + ".load(): Failed.");
            }
        }
        return new FeatureLimits(prefs.getBoolean(KEY_ACCOUNT_SYNC_BLOCKED, false),
                prefs.getBoolean(KEY_BLUETOOTH_BLOCKED, false),
                prefs.getBoolean(KEY_GPS_BLOCKED, false),
                prefs.getBoolean(KEY_WIFI_BLOCKED, false),
                prefs.getInt(KEY_SCREEN_BRIGHTNESS, 0),
                prefs.getInt(KEY_SCREEN_TIMEOUT, 0));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(
                PreferencesType.POWER_SAVER.name().toLowerCase(Locale.US), Context.MODE_PRIVATE);
    }
}
