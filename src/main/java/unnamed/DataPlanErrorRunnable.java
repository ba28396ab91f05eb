/*
 * Run after a data plan request fails: it logs the network exception and hides the progress bar of
 * the task's activity, with no error message shown.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;
import com.valsaro.pr.mytmobile.ui.DataPlanCheckActivity;
import com.valsaro.pr.mytmobile.ui.DataPlanRequiredOperationTask;

/**
 * Ends a failed data plan request: logs the failure and gives the buttons back.
 */
public class DataPlanErrorRunnable implements Runnable {

    private final DataPlanRequiredOperationTask task;
    private final NetworkException exception;

    public DataPlanErrorRunnable(DataPlanRequiredOperationTask task, NetworkException exception) {
        this.task = task;
        this.exception = exception;
    }

    @Override
    public void run() {
        DebugLog.logException(exception, getClass().getSimpleName() + ".run(): data plan request failed.");
        // Reaches the screen through the task's activity field, and leaves the subscriber data and
        // alert state unchanged.
        DataPlanCheckActivity.hideProgressBarFor(task.activity);
    }
}
