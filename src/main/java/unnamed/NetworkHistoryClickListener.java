/*
 * Opens the history of reported network issues on click. It pushes the screen under the key
 * "NetworkIssueAssistHistory" onto the parent StackActivityGroup when there is one, so it stays
 * inside the tab, and otherwise starts it directly.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valsaro.pr.mytmobile.ui.NetworkIssueAssistHistoryActivity;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;

/** Network Issue Assist row "History": opens the list of reported issues in the tab's stack. */
public class NetworkHistoryClickListener implements View.OnClickListener {
    private final Activity activity;

    public NetworkHistoryClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = new Intent(activity, NetworkIssueAssistHistoryActivity.class);
            // getParent() is null for an activity that is not embedded in a group, and instanceof
            // is false for null, so that case falls through to startActivity.
            if (activity.getParent() instanceof StackActivityGroup) {
                ((StackActivityGroup) activity.getParent()).pushActivity("NetworkIssueAssistHistory", intent);
            } else {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, and the current screen stays in place.
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
