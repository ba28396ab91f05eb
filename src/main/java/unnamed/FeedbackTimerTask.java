package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import com.valsaro.pr.mytmobile.ui.NetworkIssueAssistFeedbackActivity;

import java.util.TimerTask;

/** Ends the feedback screen's wait after a sent feedback: shows the form again, on the UI thread. */
public class FeedbackTimerTask extends TimerTask {
    private final NetworkIssueAssistFeedbackActivity activity;

    public FeedbackTimerTask(NetworkIssueAssistFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.showForm();
                } catch (Exception e) {
                    DebugLog.logException(e, FeedbackTimerTask.class.getSimpleName() + ".run(): Failed.");
                }
            }
        });
    }
}
