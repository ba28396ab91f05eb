/*
 * Closes the roaming warning's ConnectionDialog and starts the system screen for data roaming
 * settings.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/** Roaming warning: Disable data roaming; opens the device's data roaming settings. */
public class DisableRoamingClickListener implements View.OnClickListener {
    private final Activity activity;
    private final ConnectionDialog dialog;

    public DisableRoamingClickListener(Activity activity, ConnectionDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            // The dialog is dismissed before the launch, so it closes even when no activity
            // handles the settings intent and startActivity throws.
            dialog.dismiss();
            activity.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
        } catch (Exception ex) {
            DebugLog.logException(ex, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
