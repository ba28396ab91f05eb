/*
 * Opens the network issue feedback screen on click. When the activity's parent is a
 * StackActivityGroup, the screen is pushed onto that group's stack under the key
 * "NetworkIssueAssistFeedback"; otherwise it starts as an ordinary activity.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valsaro.pr.mytmobile.ui.NetworkIssueAssistFeedbackActivity;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;

/** Network Issue Assist row "Leave feedback": opens the feedback screen in the tab's stack. */
public class NetworkFeedbackClickListener implements View.OnClickListener {
    private final Activity activity;

    public NetworkFeedbackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = new Intent(activity, NetworkIssueAssistFeedbackActivity.class);
            // The parent is checked on each click, not stored, so the same listener works whether
            // or not the activity is hosted in a stack group.
            if (activity.getParent() instanceof StackActivityGroup) {
                ((StackActivityGroup) activity.getParent()).pushActivity("NetworkIssueAssistFeedback", intent);
            } else {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            // A failure to build or launch the intent is only logged; the click then has no
            // visible effect.
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
