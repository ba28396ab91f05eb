package unnamed;

import android.content.Context;

/**
 * Reads the label of an installed application, or its package name when it has none.
 */
public final class AppLabelReader {
    private AppLabelReader() {
    }

    public static String getAppLabel(Context context, String packageName) {
        return PackageUtils.getAppLabel(context, packageName);
    }
}
