/*
 * When run, passes the subscriber data last cached in SubscriberDataStore to the Data Plan Check
 * activity's check method, without a new server request.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import com.valsaro.pr.mytmobile.ui.DataPlanCheckActivity;

/**
 * Shows the cached subscriber data again on the Data Plan Check screen.
 */
public class DataPlanCheckRefresher implements Runnable {

    private final DataPlanCheckActivity activity;

    public DataPlanCheckRefresher(DataPlanCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            DataPlanCheckActivity.checkSubscriberDataFor(activity, SubscriberDataStore.getCachedSubscriberData());
        } catch (Exception e) {
            // Any failure is logged, and the screen keeps what it showed before.
            DebugLog.logException(e, getClass().getSimpleName() + ".run(): Failed.");
        }
    }
}
