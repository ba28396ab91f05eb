/*
 * Shows the network issue assist screen as a scrolling list of wildcard rows, rebuilt on each
 * resume from the issue-assist store's flags. onCreate inflates a header into the scroll view and
 * keeps its plugin container. onResume then either sends the user to network help or fills that
 * container with rows. The active flag ties these together: it is true only until the first pause,
 * so only the first resume can redirect when the feature is disabled.
 */
package com.valsaro.pr.mytmobile.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.valsaro.selfhelp.R;

import unnamed.Analytics;
import unnamed.ActivityHelper;
import unnamed.Wildcard;
import unnamed.IssueAssistStore;
import unnamed.NetworkMoreInfoClickListener;
import unnamed.NetworkFeedbackClickListener;
import unnamed.NetworkHistoryClickListener;
import unnamed.HelpIntents;

/**
 * This activity implements the network issue assist screen.
 *
 */
public class NetworkIssueAssistActivity extends Activity {

	private LinearLayout pluginContainer;
	private ScrollView scrollView;
	/**
	 * Starts true and is cleared in onPause but never set back, so it records whether this
	 * instance has been paused yet.
	 */
	private boolean active = true;

	private View.OnClickListener moreInfoListener;
	private View.OnClickListener feedbackListener;
	private View.OnClickListener historyListener;

	{
		// Built in an instance initializer so each listener receives this activity; the same
		// listeners are reused on every refresh.
		moreInfoListener = new NetworkMoreInfoClickListener(this);
		feedbackListener = new NetworkFeedbackClickListener(this);
		historyListener = new NetworkHistoryClickListener(this);
	}

	private void setupLayout() {
		scrollView = (ScrollView)findViewById(R.id.container);

		// Inflated without a parent, then added as the scroll view's direct child, since a
		// ScrollView holds one child.
		LinearLayout container = (LinearLayout)getLayoutInflater().inflate(R.layout.network_issue_assist_list_header, null);
		pluginContainer = (LinearLayout)container.findViewById(R.id.plugin_container);

		scrollView.addView(container);
	}

	private void openNetworkHelp() {
		startActivity(HelpIntents.createNetworkHelpIntent());
	}

	private void refreshPlugins() {
		// Clearing first keeps repeated resumes from stacking duplicate rows, and the more-info
		// row always comes first.
		pluginContainer.removeAllViews();
		pluginContainer.addView(createMoreInfoView());

		addOptionalPlugins();
	}

	private void addOptionalPlugins() {
		// Feedback is offered only when the feature is enabled, and history only together with
		// feedback, so the list ends up with one, two or three rows.
		if (IssueAssistStore.isEnabled(this)) {
			pluginContainer.addView(createFeedbackView());

			if (IssueAssistStore.isHistoryAvailable()) {
				pluginContainer.addView(createHistoryView());
			}
		}
	}

	private View createMoreInfoView() {
		return new Wildcard(null, getString(R.string.network_issue_more_info), moreInfoListener, Wildcard.TYPE_LISTENER, null, 0).createView(ActivityHelper.getTabActivity(this), Wildcard.VIEW_LIST);
	}

	private View createFeedbackView() {
		return new Wildcard(null, getString(R.string.network_issue_leave_feedback), feedbackListener, Wildcard.TYPE_LISTENER, null, 0).createView(ActivityHelper.getTabActivity(this), Wildcard.VIEW_LIST);
	}

	private View createHistoryView() {
		return new Wildcard(null,getString(R.string.network_issue_assist_history), historyListener, Wildcard.TYPE_LISTENER, null, 0).createView(ActivityHelper.getTabActivity(this), Wildcard.VIEW_LIST);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.network_issue_assist);

        setupLayout();
    }

	@Override
	protected void onPause() {
		super.onPause();

		active = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		Analytics.onActivityResumed();

		Context applicationContext = this.getApplicationContext();

		// Example: disabled on the first resume opens network help; disabled after a pause, such
		// as when coming back from that help, just shows the more-info row, so the redirect does
		// not repeat.
		if (active && !IssueAssistStore.isEnabled(applicationContext)) {
			openNetworkHelp();
		} else {
			refreshPlugins();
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
