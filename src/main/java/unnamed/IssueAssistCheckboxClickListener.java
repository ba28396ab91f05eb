package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.view.View;

import com.valsaro.pr.mytmobile.ui.NetworkIssueAssistMoreInfoActivity;

/** The Issue Assist row of the More Info screen: switches Issue Assist off and opens its settings. */
public class IssueAssistCheckboxClickListener implements View.OnClickListener {
    private final NetworkIssueAssistMoreInfoActivity activity;

    public IssueAssistCheckboxClickListener(NetworkIssueAssistMoreInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            NetworkIssueAssistMoreInfoActivity.handleCheckboxClick(activity);
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
