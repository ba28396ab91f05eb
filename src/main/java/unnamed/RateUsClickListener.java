/*
 * Dismisses the rate-us dialog, records the app as rated so RateUsState no longer offers the
 * prompt, then opens the market details page for this app's package.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Rate-us prompt: Rate us now; opens the app's market page and the prompt is not shown again. */
public class RateUsClickListener implements View.OnClickListener {
    private final Activity activity;
    private final ConnectionDialog dialog;

    public RateUsClickListener(Activity activity, ConnectionDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            dialog.dismiss();
            // The app is marked rated before the market page is started, so the prompt stays off
            // even if no app can open the market URI and the start throws.
            RateUsState.setRated(activity.getApplicationContext());
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (Exception ex) {
            DebugLog.logException(ex, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
