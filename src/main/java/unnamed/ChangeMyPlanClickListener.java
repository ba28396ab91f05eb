/*
 * Opens the plan options page in a framed web view. The intent is built from a fixed URL, then
 * pushed onto the parent stack group when the activity is hosted in one, or started directly
 * otherwise.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.valsaro.pr.mytmobile.ui.DataPlanCheckActivity;
import com.valsaro.pr.mytmobile.ui.FramedWebViewActivity;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;

/**
 * Data Plan Check button "Change My Plan": opens the plan options page in the tab's stack.
 */
public class ChangeMyPlanClickListener implements OnClickListener {

    private static final String CHANGE_PLAN_URL = "http://u.portal.example/upsell/options.do?src=accessapp";

    private final DataPlanCheckActivity activity;

    public ChangeMyPlanClickListener(DataPlanCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = FramedWebViewActivity.createIntent(activity.getApplicationContext(), CHANGE_PLAN_URL, 2);
            Activity parent = activity.getParent();
            // instanceof is also false for a null parent, so an activity with no parent falls
            // through to startActivity.
            if (parent instanceof StackActivityGroup) {
                ((StackActivityGroup) parent).pushActivity("ChangeMyPlan", intent);
            } else {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            // Exceptions from building or starting the page are only logged, and the click then
            // has no effect.
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
