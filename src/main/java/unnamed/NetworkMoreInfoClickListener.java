/*
 * Opens the More Info screen of network issue assist. When the hosting parent is a
 * StackActivityGroup, the screen goes onto its stack under "NetworkIssueAssistGetMoreInfo";
 * otherwise startActivity launches it.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valsaro.pr.mytmobile.ui.NetworkIssueAssistMoreInfoActivity;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;

/** Network Issue Assist row "More info": opens the More Info screen in the tab's stack. */
public class NetworkMoreInfoClickListener implements View.OnClickListener {
    private final Activity activity;

    public NetworkMoreInfoClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = new Intent(activity, NetworkIssueAssistMoreInfoActivity.class);
            if (activity.getParent() instanceof StackActivityGroup) {
                ((StackActivityGroup) activity.getParent()).pushActivity("NetworkIssueAssistGetMoreInfo", intent);
            } else {
                // Outside a stack group the screen opens as its own activity on top of the current
                // one.
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            // Errors are logged only, so a failed launch leaves the user on the current screen.
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
