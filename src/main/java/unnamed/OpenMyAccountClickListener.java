/*
 * Handles "Open My Account" in the two-app prompt: it closes the dialog, asks TwoApkChecker for
 * the other app's package, and launches that package through the package manager's launch intent.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/** Two-app prompt: Open My Account; starts the other installed app. */
public class OpenMyAccountClickListener implements View.OnClickListener {
    private final Activity activity;
    private final ConnectionDialog dialog;

    public OpenMyAccountClickListener(Activity activity, ConnectionDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            dialog.dismiss();
            String otherPackage = TwoApkChecker.getOtherApkPackage(activity);
            // There are two ways to end up with no intent: no other package is reported, or the
            // package manager returns no launch intent for it. In either case nothing starts and
            // only the dialog closes.
            Intent launch = otherPackage == null ? null : activity.getPackageManager().getLaunchIntentForPackage(otherPackage);
            if (launch != null) {
                activity.startActivity(launch);
            }
        } catch (Exception ex) {
            DebugLog.logException(ex, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
