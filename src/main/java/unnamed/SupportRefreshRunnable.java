package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import com.valsaro.pr.mytmobile.ui.DeviceSupportActivity;

/**
 * Refreshes the alert states of the Device Support rows (run on the UI thread).
 */
public class SupportRefreshRunnable implements Runnable {

    private final DeviceSupportActivity activity;

    public SupportRefreshRunnable(DeviceSupportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            DeviceSupportActivity.refreshItemStatesFor(activity);
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".run(): Failed.");
        }
    }
}
