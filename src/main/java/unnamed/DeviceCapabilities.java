package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

/** What this device can do for the tabbed app: phone features, tablet size and device health. */
public final class DeviceCapabilities {
    /** Persisted switch of the device health feature; it defaults to whether the device is supported. */
    public static final String PREF_DEVICE_HEALTH_ENABLED = "device_health_enabled";

    private DeviceCapabilities() {
    }

    /** Device diagnostics need a phone: the device must have telephony. */
    public static boolean isSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Whether the device health tab replaces the device support tab. */
    public static boolean isDeviceHealthEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_DEVICE_HEALTH_ENABLED, isSupported(context));
    }

    public static boolean usesDeviceHealth(Context context) {
        return isDeviceHealthEnabled(context);
    }

    /** Switches the device health feature and tells the registered screens. */
    public static void setDeviceHealthEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(PREF_DEVICE_HEALTH_ENABLED, enabled).commit();
        new FeatureToggleEvent(enabled).post();
    }
}
