/*
 * Starts the data plan check from a button click. It creates and executes a new
 * DataPlanRequiredOperationTask for the activity, paired with a DataPlanCheckRefresher bound to
 * the same activity. Exceptions raised while starting the task are logged.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.view.View;
import android.view.View.OnClickListener;

import com.valsaro.pr.mytmobile.ui.DataPlanCheckActivity;
import com.valsaro.pr.mytmobile.ui.DataPlanRequiredOperationTask;

/**
 * Data Plan Check button "Validate My Data Plan": asks the server for the subscriber's data plan.
 */
public class ValidateDataClickListener implements OnClickListener {

    private final DataPlanCheckActivity activity;

    public ValidateDataClickListener(DataPlanCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            new DataPlanRequiredOperationTask(activity, new DataPlanCheckRefresher(activity)).execute();
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
