/*
 * Lets the user send a like or dislike with an optional comment for the network issue assist, then
 * keeps the form hidden for one minute. setupLayout adds the like and dislike rows with their own
 * click listeners. sendFeedback takes an action code, sends the entry, logs analytics, swaps to
 * the thanks text and starts a timer. The timer and onResume both read the store's last feedback
 * time, so the one-minute lockout outlasts leaving and returning to the screen. onPause cancels
 * any pending timer.
 */
package com.valsaro.pr.mytmobile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.data.IssueAssistFeedbackEntry;
import com.valsaro.selfhelp.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.DeviceInfo2;
import unnamed.Analytics;
import unnamed.ActivityHelper;
import unnamed.Wildcard;
import unnamed.IssueAssistStore;
import unnamed.FeedbackLikeClickListener;
import unnamed.FeedbackDislikeClickListener;
import unnamed.FeedbackTimerTask;

/**
 * This activity implements sending feedback for the network issue assist.
 *
 */
public class NetworkIssueAssistFeedbackActivity extends Activity {

	private EditText feedbackEdit;

	private LinearLayout sendContent;

	private TextView thanksText;

	/**
	 * Holds at most one pending timer; cancelTimer nulls it so a new one can be scheduled.
	 */
	private Timer timer;

	/**
	 * Initializes the layout.
	 *
	 */
	private void setupLayout() {
		try {
			feedbackEdit = (EditText)findViewById(R.id.feedback_edit);

			sendContent = (LinearLayout)findViewById(R.id.issue_assist_feedback_send_content);
			thanksText = (TextView)findViewById(R.id.issue_assist_feedback_thanks_text);

			View.OnClickListener likeFeedbackListener = new FeedbackLikeClickListener(this);

			String likeText = getString(R.string.network_issue_assist_like_button);
			Wildcard likeWildcard = new Wildcard(null, likeText, likeFeedbackListener, Wildcard.TYPE_LISTENER, null, 0);
			((LinearLayout)findViewById(R.id.plugin_container)).addView(likeWildcard.createView(ActivityHelper
					.getTabActivity(this), Wildcard.VIEW_LIST));

			View.OnClickListener dislikeFeedbackListener = new FeedbackDislikeClickListener(this);

			String dislikeText = getString(R.string.network_issue_assist_dislike_button);
			Wildcard dislikeWildcard = new Wildcard(null, dislikeText, dislikeFeedbackListener, Wildcard.TYPE_LISTENER, null, 0);
			((LinearLayout)findViewById(R.id.plugin_container)).addView(dislikeWildcard.createView(ActivityHelper.getTabActivity(this), Wildcard.VIEW_LIST));
		} catch (Exception e) {
			DebugLog.logException(e, NetworkIssueAssistActivity.class.getSimpleName() + "setupLayout(): Failed.");
		}
	}

	/**
	 * Creates and sends a feedback entry for the feedback form.
	 *
	 * @param action the feedback action
	 */
	public void sendFeedback(int action) {
		try {
			IssueAssistFeedbackEntry entry = new IssueAssistFeedbackEntry();
			entry.setAction(action);
			// The comment is sent as typed, even when blank; only the analytics flag below trims
			// it to check whether anything was written.
			entry.setComment(feedbackEdit.getText().toString());
			entry.setDeviceID(DeviceInfo2.getDeviceId());

			IssueAssistStore.sendFeedback(this.getApplicationContext(), entry);

			boolean hasComment = feedbackEdit.getText().toString().trim().length() > 0;

			Map<String, String> params = new HashMap<String, String>();
			params.put("Added Comment", hasComment ? "Yes" : "No");

			// Actions other than like or dislike are still sent but log no analytics event.
			if (action == IssueAssistFeedbackEntry.ISSUE_ASSIST_FEEDBACK_ACTION_LIKE) {
				Analytics.logEventWithParameters("Issue Assist: New Like Feedback", params);
			} else if (action == IssueAssistFeedbackEntry.ISSUE_ASSIST_FEEDBACK_ACTION_DISLIKE) {
				Analytics.logEventWithParameters("Issue Assist: New Dislike Feedback", params);
			}

			showThanks();
			startTimer();
		} catch (Exception e) {
			DebugLog.logException(e, NetworkIssueAssistActivity.class.getSimpleName() + "sendFeedback(): Failed.");
		}
	}

	/**
	 * Changes the UI to show the feedback form.
	 *
	 */
	public void showForm() {
		thanksText.setVisibility(View.GONE);
		sendContent.setVisibility(View.VISIBLE);
		feedbackEdit.setText("");
	}

	/**
	 * Changes the UI to show the post-submission text.
	 *
	 */
	private void showThanks() {
		sendContent.setVisibility(View.GONE);
		thanksText.setVisibility(View.VISIBLE);
		thanksText.setText(R.string.network_issue_assist_feedback_thanks_pending);
	}

	/**
	 * When a feedback is sent, the form is temporarily
	 * disabled.
	 *
	 */
	private void startTimer() {
		try {
			// Example: a last feedback time of 100000 ms with now at 130000 ms gives a timer of
			// 100000 + 60000 - 130000 = 30000 ms. With no stored time (zero or less), or with the
			// minute already gone, nothing is scheduled.
			long currentTime = System.currentTimeMillis();
			long timeStamp = IssueAssistStore.getLastFeedbackTime(getApplicationContext());
			long delay = 60000L;

			if (timeStamp > 0 && currentTime < timeStamp + delay) {
				// Cancelling first leaves only the newest timer alive when this runs again, for
				// example on a later resume.
				cancelTimer();
				timer = new Timer();
				timer.schedule(new FeedbackTimerTask(this), timeStamp + delay - currentTime);
			}
		} catch (Exception e) {
			DebugLog.logException(e, NetworkIssueAssistActivity.class.getSimpleName() + "setupTimer(): Failed.");
		}
	}

	/**
	 * Cancels a previously started timer, if there is one.
	 *
	 */
	private void cancelTimer() {
		try {
			if (timer != null) {
				// Timer.cancel discards any scheduled task that has not yet run.
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {
			DebugLog.logException(e, NetworkIssueAssistActivity.class.getSimpleName() + "cancelTimer(): Failed.");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.network_issue_assist_feedback);

        setupLayout();
    }

	@Override
	protected void onPause() {
		// Pairs with onResume, which schedules a fresh timer from the stored time.
		cancelTimer();

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			Analytics.onActivityResumed();

			long timestamp = IssueAssistStore.getLastFeedbackTime(getApplicationContext());

			// When no time is recorded, or more than 60000 ms have passed since the last feedback,
			// the lockout is over.
			if (timestamp <= 0 || System.currentTimeMillis() > timestamp + 60000) {
				showForm();
			} else {
				// A stored time later than now, as after the clock has been set back, is reset to
				// -1 so the form is not locked.
				if (System.currentTimeMillis() < timestamp) {
					IssueAssistStore.setLastFeedbackTime(getApplicationContext(), -1);
					showForm();
				} else {
					// Still inside the minute, so the thanks text stays and the timer fires after
					// the remaining time.
					showThanks();
					startTimer();
				}
			}
		} catch (Exception e) {
			DebugLog.logException(e, NetworkIssueAssistActivity.class.getSimpleName() + "onResume(): Failed.");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		Analytics.onActivityStarted(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		Analytics.onActivityStopped(this);
	}
}
