package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import com.valsaro.pr.mytmobile.ui.CallCustomerCareActivity;

/**
 * Refills the current usage of Call Customer Care from the cached usage data (run on the UI thread).
 */
public class RefreshCurrentInformationTask implements Runnable {

    private final CallCustomerCareActivity activity;

    public RefreshCurrentInformationTask(CallCustomerCareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            CallCustomerCareActivity.refreshCurrentInformation(activity);
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".run(): Failed.");
        }
    }
}
