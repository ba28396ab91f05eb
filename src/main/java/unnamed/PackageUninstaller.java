/*
 * Starts the system's uninstall confirmation for a package using an ACTION_DELETE intent with a
 * package URI; the user decides there, and a failure to launch is only logged.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks the system to uninstall a package (its uninstall confirmation screen).
 */
public final class PackageUninstaller {
    private PackageUninstaller() {
    }

    public static void uninstall(Activity activity, String packageName) {
        try {
            // The URI is built from parts; for example, "com.example.app" becomes
            // package:com.example.app.
            activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null)));
        } catch (Exception e) {
            DebugLog.logException(e, PackageUninstaller.class.getSimpleName() + ".uninstall(): Failed.");
        }
    }
}
