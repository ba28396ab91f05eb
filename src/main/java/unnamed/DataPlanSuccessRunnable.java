package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import com.valsaro.pr.mytmobile.data.SubscriberData;
import com.valsaro.pr.mytmobile.ui.DataPlanCheckActivity;
import com.valsaro.pr.mytmobile.ui.DataPlanRequiredOperationTask;

/**
 * Keeps the subscriber data the server returned, sets the data plan alert from it and shows it on
 * the Data Plan Check screen.
 */
public class DataPlanSuccessRunnable implements Runnable {

    private final DataPlanRequiredOperationTask task;
    private final SubscriberData data;

    public DataPlanSuccessRunnable(DataPlanRequiredOperationTask task, SubscriberData data) {
        this.task = task;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            SubscriberDataStore.save(data);
            FeatureListenerKp.getInstance().setAlert(!data.isValidDataPlan());
            DataPlanCheckActivity.checkSubscriberDataFor(task.activity, data);
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".run(): Failed.");
        } finally {
            DataPlanCheckActivity.hideProgressBarFor(task.activity);
        }
    }
}
