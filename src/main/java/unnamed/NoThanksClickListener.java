/*
 * Handles "No thanks" on the rate-us prompt: it closes the dialog and records the decline through
 * RateUsState with the application context, so the prompt is not offered again.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.view.View;

/** Rate-us prompt: No thanks; the prompt is not shown again. */
public class NoThanksClickListener implements View.OnClickListener {
    private final Activity activity;
    private final ConnectionDialog dialog;

    public NoThanksClickListener(Activity activity, ConnectionDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            dialog.dismiss();
            // Both steps share one try block, so if dismiss throws, the decline is not recorded.
            RateUsState.setDeclined(activity.getApplicationContext());
        } catch (Exception ex) {
            DebugLog.logException(ex, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
