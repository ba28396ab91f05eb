package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import com.valsaro.pr.mytmobile.ui.CallCustomerCareActivity;

/**
 * Rebuilds the device alert rows of Call Customer Care (run on the UI thread).
 */
public class RefreshCurrentDeviceAlertsTask implements Runnable {

    private final CallCustomerCareActivity activity;

    public RefreshCurrentDeviceAlertsTask(CallCustomerCareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            CallCustomerCareActivity.refreshCurrentDeviceAlerts(activity);
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".run(): Failed.");
        }
    }
}
