package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.view.View;

/** Usage notification prompt: Remind me again; the prompt shows again on the next click of the usage notification. */
public class UsageRemindClickListener implements View.OnClickListener {
    private final Activity activity;
    private final ConnectionDialog dialog;

    public UsageRemindClickListener(Activity activity, ConnectionDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            dialog.dismiss();
            UsageNotificationSettings.setNotificationBarEnabled(activity.getApplicationContext(), true);
        } catch (Exception ex) {
            DebugLog.logException(ex, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
