/*
 * Sends dislike feedback from the Issue Assist feedback screen when the row is tapped, passing the
 * dislike action code to the activity that shows the screen.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.view.View;

import com.valsaro.pr.mytmobile.data.IssueAssistFeedbackEntry;
import com.valsaro.pr.mytmobile.ui.NetworkIssueAssistFeedbackActivity;

/** The feedback screen's "Dislike" row: sends the feedback with the dislike action. */
public class FeedbackDislikeClickListener implements View.OnClickListener {
    private final NetworkIssueAssistFeedbackActivity activity;

    public FeedbackDislikeClickListener(NetworkIssueAssistFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Any exception from sending is logged and swallowed, so a failed send never leaves the
        // click callback.
        try {
            activity.sendFeedback(IssueAssistFeedbackEntry.ISSUE_ASSIST_FEEDBACK_ACTION_DISLIKE);
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
