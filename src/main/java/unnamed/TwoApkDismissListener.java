package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.content.DialogInterface;

/** Closing the two-app prompt while the other app must be uninstalled closes this app's screen too. */
public class TwoApkDismissListener implements DialogInterface.OnDismissListener {
    private final Activity activity;

    public TwoApkDismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            activity.finish();
        } catch (Exception ex) {
            DebugLog.logException(ex, getClass().getSimpleName() + ".onDismiss(): Failed.");
        }
    }
}
