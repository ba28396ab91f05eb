/*
 * On a tap, closes the two-app prompt and asks the system to uninstall the given package through
 * its delete screen; any failure is logged rather than thrown.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Two-app prompt: Uninstall; starts the system uninstall of the other app's package. */
public class UninstallClickListener implements View.OnClickListener {
    private final Activity activity;
    private final String packageName;
    private final ConnectionDialog dialog;

    public UninstallClickListener(Activity activity, String packageName, ConnectionDialog dialog) {
        this.activity = activity;
        this.packageName = packageName;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            // The prompt is dismissed before the uninstall screen starts, so it is closed even if
            // starting that screen fails.
            dialog.dismiss();
            activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
        } catch (Exception ex) {
            DebugLog.logException(ex, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
