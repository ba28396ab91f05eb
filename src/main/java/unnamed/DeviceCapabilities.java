package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

/** What this device can do for the tabbed app: phone features, tablet size and device health. */
public final class DeviceCapabilities {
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

    /** Whether the device health tab replaces the device support tab: on a supported device. */
    public static boolean isDeviceHealthEnabled(Context context) {
        return isSupported(context);
    }

    public static boolean usesDeviceHealth(Context context) {
        return isDeviceHealthEnabled(context);
    }
}
