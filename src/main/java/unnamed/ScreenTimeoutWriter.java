package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.diagnostics.app.PreferencesType;
import com.valsaro.pr.mytmobile.diagnostics.system.settings.PowerSaverSettings;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.PowerSaverActivity;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The power saver: which features it covers, whether it is on, and switching it. Turning it on
 * switches off the chosen radios and sync and sets the screen brightness and timeout (the screen
 * timeout among them) to the {@link FeatureLimits}; turning it off restores what it changed.
 */
public final class ScreenTimeoutWriter {
    private static final String KEY_ON = "power_saver_on";
    private static final String KEY_FEATURES = "power_saver_features";
    /** Prefix of the keys keeping a setting's value from before the power saver changed it. */
    private static final String KEY_SAVED = "saved_";
    private static final String KEY_SAVED_BRIGHTNESS_MODE = "saved_screenBrightnessMode";

    private ScreenTimeoutWriter() {
    }

    /** Has the power saver set the screen timeout. */
    public static void enable(Context context) {
        setFeatureEnabled(context, PowerSaverSettings.Feature.SCREEN_TIMEOUT, true);
    }

    /** Has the power saver leave the screen timeout alone. */
    public static void disable(Context context) {
        setFeatureEnabled(context, PowerSaverSettings.Feature.SCREEN_TIMEOUT, false);
    }

    /** The features the power saver covers; all of them until a choice is saved. */
    public static PowerSaverSettings loadSettings(Context context) {
        Set<String> names = prefs(context).getStringSet(KEY_FEATURES, null);
        if (names == null) {
            return PowerSaverSettings.createWithAllFeatures();
        }
        PowerSaverSettings settings = PowerSaverSettings.createEmpty();
        for (PowerSaverSettings.Feature feature : PowerSaverSettings.Feature.values()) {
            settings.setFeatureEnabled(feature, names.contains(feature.getProtocolName()));
        }
        return settings;
    }

    public static void saveSettings(Context context, PowerSaverSettings settings) {
        Set<String> names = new HashSet<String>();
        for (PowerSaverSettings.Feature feature : settings.getFeatures()) {
            names.add(feature.getProtocolName());
        }
        prefs(context).edit().putStringSet(KEY_FEATURES, names).commit();
    }

    public static boolean isPowerSaverOn(Context context) {
        return prefs(context).getBoolean(KEY_ON, false);
    }

    /** The limits the power saver goes by: those last loaded with the configuration. */
    public static FeatureLimits loadFeatureLimits(Context context) {
        return FeatureLimits.load(context);
    }

    /**
     * Turns the power saver on: each feature it covers and the limits allow is switched off or set
     * to its limit, keeping the value it had; then a {@link PowerSaverToggleEvent} is posted.
     */
    public static void enablePowerSaver(Context context) {
        SharedPreferences.Editor editor = null;
        try {
            PowerSaverSettings settings = loadSettings(context);
            FeatureLimits limits = loadFeatureLimits(context);
            editor = prefs(context).edit();
            for (PowerSaverSettings.Feature feature : settings.getFeatures()) {
                if (PowerSaverActivity.isFeatureAvailable(context, feature, limits)) {
                    apply(context, feature, limits, editor);
                }
            }
            editor.putBoolean(KEY_ON, true).commit();
        } catch (RuntimeException e) {
            if (editor != null) {
                // What was switched off so far is kept, and the saver counts as on, so turning it
                // off gives those settings back.
                editor.putBoolean(KEY_ON, true).commit();
            }
            DebugLog.logException(e, ScreenTimeoutWriter.class.getSimpleName() + ".enablePowerSaver(): Failed.");
        }
        new PowerSaverToggleEvent(isPowerSaverOn(context)).post();
    }

    /**
     * Turns the power saver off: every setting it changed gets back the value it had; then a
     * {@link PowerSaverToggleEvent} is posted.
     */
    public static void disablePowerSaver(Context context) {
        try {
            SharedPreferences prefs = prefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            for (PowerSaverSettings.Feature feature : PowerSaverSettings.Feature.values()) {
                String key = KEY_SAVED + feature.getProtocolName();
                if (prefs.contains(key)) {
                    restore(context, feature, prefs, key);
                    editor.remove(key);
                }
            }
            editor.remove(KEY_SAVED_BRIGHTNESS_MODE);
            editor.putBoolean(KEY_ON, false).commit();
        } catch (RuntimeException e) {
            DebugLog.logException(e, ScreenTimeoutWriter.class.getSimpleName() + ".disablePowerSaver(): Failed.");
        }
        new PowerSaverToggleEvent(isPowerSaverOn(context)).post();
    }

    private static void setFeatureEnabled(Context context, PowerSaverSettings.Feature feature, boolean enabled) {
        PowerSaverSettings settings = loadSettings(context);
        settings.setFeatureEnabled(feature, enabled);
        saveSettings(context, settings);
    }

    /** A radio or sync is kept (and later turned back on) only when it was on. */
    private static void apply(Context context, PowerSaverSettings.Feature feature, FeatureLimits limits,
            SharedPreferences.Editor editor) {
        String key = KEY_SAVED + feature.getProtocolName();
        switch (feature) {
            case ACCOUNT_SYNC:
                if (SettingsReader.isMasterSyncEnabled()) {
                    editor.putBoolean(key, true);
                    SettingsWriter.setSyncEnabled(false);
                }
                break;
            case BLUETOOTH:
                if (SettingsReader.isBluetoothEnabled()) {
                    editor.putBoolean(key, true);
                    BluetoothSettings.setEnabled(context, false);
                }
                break;
            case GPS:
                if (SettingsReader.isGpsEnabled(context)) {
                    editor.putBoolean(key, true);
                    SettingsWriter.setGpsEnabled(context, false);
                }
                break;
            case WIFI:
                if (SettingsReader.isWifiEnabled(context)) {
                    editor.putBoolean(key, true);
                    WifiController.setWifiEnabled(context, false);
                }
                break;
            case SCREEN_BRIGHTNESS:
                editor.putInt(key, getSystemInt(context, Settings.System.SCREEN_BRIGHTNESS,
                        SettingsReader.getDefaultBrightness(context)));
                editor.putInt(KEY_SAVED_BRIGHTNESS_MODE, getSystemInt(context, Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL));
                // the limit is in percent, the setting 0-255
                SettingsWriter.setBrightnessMode(context, false, limits.getScreenBrightness() * 255 / 100);
                break;
            case SCREEN_TIMEOUT:
                try {
                    editor.putInt(key, Settings.System.getInt(context.getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT));
                } catch (Settings.SettingNotFoundException e) {
                    DebugLog.logException(e, ScreenTimeoutWriter.class.getSimpleName() + ".apply(): Failed.");
                }
                // seconds to milliseconds
                SettingsWriter.setScreenTimeout(context, (int) (limits.getScreenTimeout() * 1000L));
                break;
        }
    }

    private static void restore(Context context, PowerSaverSettings.Feature feature, SharedPreferences prefs,
            String key) {
        switch (feature) {
            case ACCOUNT_SYNC:
                SettingsWriter.setSyncEnabled(prefs.getBoolean(key, true));
                break;
            case BLUETOOTH:
                BluetoothSettings.setEnabled(context, prefs.getBoolean(key, true));
                break;
            case GPS:
                SettingsWriter.setGpsEnabled(context, prefs.getBoolean(key, true));
                break;
            case WIFI:
                WifiController.setWifiEnabled(context, prefs.getBoolean(key, true));
                break;
            case SCREEN_BRIGHTNESS:
                int brightness = prefs.getInt(key, SettingsReader.getDefaultBrightness(context));
                SettingsWriter.setBrightness(context, brightness);
                SettingsWriter.setBrightnessMode(context, prefs.getInt(KEY_SAVED_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                        brightness);
                break;
            case SCREEN_TIMEOUT:
                SettingsWriter.setScreenTimeout(context, prefs.getInt(key, 0));
                break;
        }
    }

    private static int getSystemInt(Context context, String name, int defaultValue) {
        return Settings.System.getInt(context.getContentResolver(), name, defaultValue);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(
                PreferencesType.POWER_SAVER.name().toLowerCase(Locale.US), Context.MODE_PRIVATE);
    }
}
