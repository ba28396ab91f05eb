package unnamed;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

/**
 * Changes the device's settings from the device tests' result screens and the power saver (the
 * counterpart of {@link SettingsReader}); a change the app may not make is logged and left undone.
 */
public final class SettingsWriter {
    /** The global setting that holds whether mobile data is on. */
    private static final String MOBILE_DATA = "mobile_data";

    private SettingsWriter() {
    }

    /**
     * Android lets only system apps switch airplane mode from Android 4.2 (API 17) on.
     */
    public static boolean canToggleAirplaneMode() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Switches airplane mode and tells the system it changed.
     */
    public static void setAirplaneMode(Context context, boolean on) {
        if (putGlobal(context, Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0, "setAirplaneMode")) {
            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intent.putExtra("state", on);
            context.sendBroadcast(intent);
        }
    }

    /**
     * The screen timeout in milliseconds.
     */
    public static void setScreenTimeout(Context context, int millis) {
        putSystem(context, Settings.System.SCREEN_OFF_TIMEOUT, millis, "setScreenTimeout");
    }

    public static void setSyncEnabled(boolean enabled) {
        ContentResolver.setMasterSyncAutomatically(enabled);
    }

    /**
     * Automatic brightness on, or off with the given manual brightness (0-255).
     */
    public static void setBrightnessMode(Context context, boolean automatic, int brightness) {
        putSystem(context, Settings.System.SCREEN_BRIGHTNESS_MODE, automatic
                ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                "setBrightnessMode");
        if (!automatic) {
            setBrightness(context, brightness);
        }
    }

    /**
     * The manual brightness, 0-255.
     */
    public static void setBrightness(Context context, int brightness) {
        putSystem(context, Settings.System.SCREEN_BRIGHTNESS, Math.max(0, Math.min(255, brightness)), "setBrightness");
    }

    /**
     * Makes the window show the brightness now in the settings, without waiting for the system.
     */
    public static void applyBrightness(Context context, Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        try {
            params.screenBrightness = SettingsReader.isAutoBrightness(context)
                    ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                    : SettingsReader.getScreenBrightness(context) / 255f;
        } catch (Settings.SettingNotFoundException e) {
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }
        window.setAttributes(params);
    }

    /**
     * Applies to the window the settings it shows at once (the brightness).
     */
    public static void applyWindowSettings(Context context, Window window) {
        applyBrightness(context, window);
    }

    /**
     * Switches GPS; only an app allowed to write the secure settings may.
     */
    public static void setGpsEnabled(Context context, boolean enabled) {
        if (!SettingsReader.isGpsToggleable(context)) {
            DebugLog.d(SettingsWriter.class.getSimpleName() + ".setGpsEnabled(): Not allowed.");
            return;
        }
        try {
            Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, enabled
                    ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF);
        } catch (RuntimeException e) {
            DebugLog.logException(e, SettingsWriter.class.getSimpleName() + ".setGpsEnabled(): Failed.");
        }
    }

    /**
     * Whether the device has a location provider at all.
     */
    public static boolean isLocationSupported(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && !lm.getAllProviders().isEmpty();
    }

    /**
     * Whether the device has GPS, which the GPS switch changes.
     */
    public static boolean isLocationProviderAvailable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * Whether the app may switch mobile data: the device has it and the app may write the global
     * settings.
     */
    public static boolean isMobileDataAccessible(Context context) {
        return SettingsReader.isMobileDataSupported(context)
                && context.checkCallingOrSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
    }

    public static void setMobileDataEnabled(Context context, boolean enabled) {
        putGlobal(context, MOBILE_DATA, enabled ? 1 : 0, "setMobileDataEnabled");
    }

    private static boolean putSystem(Context context, String name, int value, String method) {
        try {
            return Settings.System.putInt(context.getContentResolver(), name, value);
        } catch (RuntimeException e) {
            DebugLog.logException(e, SettingsWriter.class.getSimpleName() + "." + method + "(): Failed.");
            return false;
        }
    }

    private static boolean putGlobal(Context context, String name, int value, String method) {
        try {
            return Settings.Global.putInt(context.getContentResolver(), name, value);
        } catch (RuntimeException e) {
            DebugLog.logException(e, SettingsWriter.class.getSimpleName() + "." + method + "(): Failed.");
            return false;
        }
    }
}
