/*
 * Opens the call customer care screen from Device Support. When given a stack group, it pushes the
 * screen onto that group under the name "CallCustomerCare"; otherwise it starts the screen as an
 * ordinary activity.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.valsaro.pr.mytmobile.ui.DeviceSupportActivity;
import com.valsaro.pr.mytmobile.ui.CallCustomerCareActivity;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;

/**
 * Device Support row "Call Customer Care": opens the call customer care screen in the tab's stack.
 */
public class CallCareClickListener implements OnClickListener {

    private final DeviceSupportActivity activity;
    private final StackActivityGroup parent;

    public CallCareClickListener(DeviceSupportActivity activity, StackActivityGroup parent) {
        this.activity = activity;
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = new Intent(activity, CallCustomerCareActivity.class);
            // With no stack group given, the screen is started as a normal activity instead of
            // being pushed.
            if (parent != null) {
                parent.pushActivity("CallCustomerCare", intent);
            } else {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            // Any exception from building or starting the screen is only logged, and the click
            // then has no further effect.
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
