package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.view.View;

/**
 * Close button of a popup activity's dialog: closes the dialog and the activity that shows it.
 */
public class CloseDialogListener implements View.OnClickListener {

    private final Activity activity;

    private final ConnectionDialog dialog;

    public CloseDialogListener(Activity activity, ConnectionDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
        activity.finish();
    }
}
