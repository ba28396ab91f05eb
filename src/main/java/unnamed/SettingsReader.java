package unnamed;

import android.Manifest;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.provider.Settings;
import android.provider.Telephony;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

/**
 * Reads the device's settings the device tests and their result screens show: the system, secure and
 * global settings, the radios' states and the counts of the call log and the text messages.
 */
public final class SettingsReader {

    /** The global setting that holds whether mobile data is on. */
    private static final String MOBILE_DATA = "mobile_data";

    /** Android's stock default brightness, used when the framework names none. */
    private static final int STOCK_DEFAULT_BRIGHTNESS = 102;

    /** A screen timeout of 0 leaves the timeout to the system. */
    private static final int AUTO_TIMEOUT = 0;

    /** Integer.MAX_VALUE milliseconds (about 24 days) is what the settings store for "never". */
    private static final int NEVER_TIMEOUT_SECONDS = Integer.MAX_VALUE / 1000;

    private SettingsReader() {
    }

    /** Whether the device has been set up (provisioned). */
    public static boolean isConfigured(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) != 0;
    }

    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /** The screen timeout in seconds; a negative value (never) is returned as it is stored. */
    public static int getScreenTimeout(Context context) throws Settings.SettingNotFoundException {
        int millis = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        return millis < 0 ? millis : millis / 1000;
    }

    /** Whether a timeout in seconds leaves the timeout to the system. */
    public static boolean isAutoTimeout(int screenTimeout) {
        return screenTimeout == AUTO_TIMEOUT;
    }

    /** Whether a timeout in seconds means the screen never turns off. */
    public static boolean isNeverTimeout(int screenTimeout) {
        return screenTimeout < 0 || screenTimeout >= NEVER_TIMEOUT_SECONDS;
    }

    /** Whether a timeout in seconds sets no limit: never, or left to the system. */
    public static boolean isUnlimitedTimeout(int screenTimeout) {
        return isNeverTimeout(screenTimeout) || isAutoTimeout(screenTimeout);
    }

    /** The manual screen brightness, 0-255. */
    public static int getScreenBrightness(Context context) throws Settings.SettingNotFoundException {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
    }

    /** The brightness the brightness control shows, 0-255. */
    public static int getBrightness(Context context) throws Settings.SettingNotFoundException {
        return getScreenBrightness(context);
    }

    /** The manual brightness the settings keep while automatic brightness is on. */
    public static int getSavedBrightness(Context context) throws Settings.SettingNotFoundException {
        return getScreenBrightness(context);
    }

    /** The device's default brightness setting, 0-255. */
    public static int getDefaultBrightness(Context context) {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("config_screenBrightnessSettingDefault", "integer", "android");
        if (id != 0) {
            try {
                return res.getInteger(id);
            } catch (Resources.NotFoundException e) {
                DebugLog.logException(e, SettingsReader.class.getSimpleName() + ".getDefaultBrightness(): Failed.");
            }
        }
        return STOCK_DEFAULT_BRIGHTNESS;
    }

    public static boolean isAutoBrightness(Context context) throws Settings.SettingNotFoundException {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /** Whether automatic sync is on for the device (the master sync switch). */
    public static boolean isMasterSyncEnabled() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    /** The state of the sync switch: the master sync setting. */
    public static boolean isSyncEnabled() {
        return isMasterSyncEnabled();
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Whether the app can switch GPS: the device has GPS and the app may write secure settings. */
    public static boolean isGpsToggleable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.getAllProviders().contains(LocationManager.GPS_PROVIDER)
                && context.checkCallingOrSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    public static boolean isRoamingEnabled(Context context) throws Settings.SettingNotFoundException {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING) != 0;
    }

    public static boolean isDataRoamingEnabled(Context context) throws Settings.SettingNotFoundException {
        return isRoamingEnabled(context);
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Whether Bluetooth can be switched now: the device has it and it is not turning on or off. */
    public static boolean isBluetoothToggleable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        int state = adapter.getState();
        return state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF;
    }

    /** Whether the device has a mobile data network. */
    public static boolean isMobileDataSupported(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null;
    }

    public static boolean isMobileDataEnabled(Context context) throws Settings.SettingNotFoundException {
        return Settings.Global.getInt(context.getContentResolver(), MOBILE_DATA) != 0;
    }

    /** Whether apps from outside the store may be installed. */
    public static boolean isUnknownSourcesEnabled(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) != 0;
    }

    /** Whether a live wallpaper is set. */
    public static boolean isWallpaperEnabled(Context context) {
        return WallpaperManager.getInstance(context).getWallpaperInfo() != null;
    }

    /** Whether the app may read and write the APN settings. */
    public static boolean isApnEditable(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_APN_SETTINGS) == PackageManager.PERMISSION_GRANTED;
    }

    /** The number of calls in the call log, or -1 when it cannot be read. */
    public static int getCallLogEntries(Context context) {
        return countRows(context, CallLog.Calls.CONTENT_URI, "getCallLogEntries");
    }

    /** The number of text messages in the inbox, or -1 when it cannot be read. */
    public static int readReceivedCount(Context context) {
        return countRows(context, Telephony.Sms.Inbox.CONTENT_URI, "readReceivedCount");
    }

    /** The number of sent text messages, or -1 when they cannot be read. */
    public static int readSentCount(Context context) {
        return countRows(context, Telephony.Sms.Sent.CONTENT_URI, "readSentCount");
    }

    private static int countRows(Context context, Uri uri, String method) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { BaseColumns._ID }, null, null, null);
            return cursor == null ? -1 : cursor.getCount();
        } catch (Exception e) {
            DebugLog.logException(e, SettingsReader.class.getSimpleName() + "." + method + "(): Failed.");
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
