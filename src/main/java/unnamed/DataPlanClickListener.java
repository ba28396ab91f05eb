/*
 * A click on the Call Customer Care screen opens the data plan check screen, inside the tab's
 * stack when there is a parent group and as a normal activity otherwise.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.valsaro.pr.mytmobile.ui.CallCustomerCareActivity;
import com.valsaro.pr.mytmobile.ui.DataPlanCheckActivity;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;

/**
 * Call Customer Care alert "Data Plan Check": opens the data plan check screen in the tab's stack.
 */
public class DataPlanClickListener implements OnClickListener {

    private final CallCustomerCareActivity activity;
    private final StackActivityGroup parent;

    public DataPlanClickListener(CallCustomerCareActivity activity, StackActivityGroup parent) {
        this.activity = activity;
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = new Intent(activity, DataPlanCheckActivity.class);
            if (parent != null) {
                // Uses the same "DataPlanCheckAlert" key as the Technical Support child listener.
                parent.pushActivity("DataPlanCheckAlert", intent);
            } else {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            // A failure is only logged, so the click then opens nothing.
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
