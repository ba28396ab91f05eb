/*
 * Reads whether the feature alert is active from FeatureAlertManager and shows or hides the
 * activity's alert layout to match. It changes views, so it has to run on the UI thread.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.view.View;

import com.valsaro.pr.mytmobile.ui.DeviceUptimeActivity;
import com.valsaro.selfhelp.R;

/**
 * Shows or hides the Device Uptime restart alert after a change of the restart alert.
 */
public class RefreshRunnable implements Runnable {

    private final DeviceUptimeActivity activity;

    public RefreshRunnable(DeviceUptimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            boolean isAlertActive = FeatureAlertManager.getInstance().isAlertActive();
            // GONE rather than INVISIBLE, so the hidden alert takes up no space.
            activity.findViewById(R.id.alert_layout).setVisibility(isAlertActive ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".run(): Failed.");
        }
    }
}
