package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.valsaro.pr.mytmobile.AccessApplication;

/**
 * Finds the other, separately installed package of the same product: the combined app
 * (com.valsaro.selfhelp) and the older tabbed app (com.valsaro.pr.mytmobile).
 */
public final class TwoApkChecker {
    private static final String COMBINED_PACKAGE = "com.valsaro.selfhelp";
    private static final String TABBED_PACKAGE = "com.valsaro.pr.mytmobile";

    private TwoApkChecker() {
    }

    /** The package name of the other app when it is installed, otherwise null. */
    public static String getOtherApkPackage(Context context) {
        String otherPackage = COMBINED_PACKAGE.equals(context.getPackageName()) ? TABBED_PACKAGE : COMBINED_PACKAGE;
        try {
            context.getPackageManager().getPackageInfo(otherPackage, 0);
            return otherPackage;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isOtherApkInstalled(Context context) {
        return getOtherApkPackage(context) != null;
    }

    /**
     * The combined app includes everything the older tabbed app does, so when this is the combined
     * app the other one must be uninstalled.
     */
    public static boolean isUninstallRequired() {
        return COMBINED_PACKAGE.equals(AccessApplication.getAppContext().getPackageName());
    }
}
