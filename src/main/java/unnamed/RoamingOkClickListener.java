package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.view.View;

/** Roaming warning: OK; closes the warning and leaves the roaming setting as it is. */
public class RoamingOkClickListener implements View.OnClickListener {
    private final ConnectionDialog dialog;

    public RoamingOkClickListener(Activity activity, ConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            dialog.dismiss();
        } catch (Exception ex) {
            DebugLog.logException(ex, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
