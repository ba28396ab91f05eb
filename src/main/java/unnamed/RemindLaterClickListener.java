package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.view.View;

/** Rate-us prompt: Remind me later; the prompt returns after the launches and time it waits for. */
public class RemindLaterClickListener implements View.OnClickListener {
    private final Activity activity;
    private final ConnectionDialog dialog;

    public RemindLaterClickListener(Activity activity, ConnectionDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            dialog.dismiss();
            RateUsState.remindLater(activity.getApplicationContext());
        } catch (Exception ex) {
            DebugLog.logException(ex, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
