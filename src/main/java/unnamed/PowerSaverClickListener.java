/*
 * Opens the power saver screen on a tap by naming its class; if starting it fails, for example
 * because the class cannot be found, the error is logged and the tap does nothing.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Options row "Power saver": opens the power saver screen (PowerSaverActivity).
 */
public class PowerSaverClickListener implements View.OnClickListener {

    private static final String TARGET = "com.valsaro.pr.mytmobile.diagnostics.test.ui.PowerSaverActivity";

    private final Activity activity;

    public PowerSaverClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // The target is named by string, so the activity class is looked up only when the
            // intent is started.
            Intent intent = new Intent().setClassName(activity, TARGET);
            activity.startActivity(intent);
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
