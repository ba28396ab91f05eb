package unnamed;

import android.os.Build;

/**
 * Facts about the device the app runs on.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** Whether the device's maker, as the build reports it, is the given one (case ignored). */
    public static boolean isManufacturer(String manufacturer) {
        return manufacturer != null && manufacturer.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
