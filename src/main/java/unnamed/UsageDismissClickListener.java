/*
 * Handles the prompt's dismiss button by closing the dialog and then switching the usage
 * notification bar setting off through UsageNotificationSettings, with the application context.
 * Any exception from either step is logged and swallowed.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.view.View;

/** Usage notification prompt: Dismiss; the prompt is not shown again. */
public class UsageDismissClickListener implements View.OnClickListener {
    private final Activity activity;
    private final ConnectionDialog dialog;

    public UsageDismissClickListener(Activity activity, ConnectionDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            // The dialog is dismissed first, so it closes even if saving the setting then fails.
            dialog.dismiss();
            UsageNotificationSettings.setNotificationBarEnabled(activity.getApplicationContext(), false);
        } catch (Exception ex) {
            DebugLog.logException(ex, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
