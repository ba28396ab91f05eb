/*
 * Lists previously reported network issues and finishes at once when the store has no history.
 * onCreate sets the layout, the adapter and a header. Each resume then opens network help, posts a
 * reload, or starts the background fetch task, which fills the adapter via loadReportHistory. As
 * on the assist screen, active is true only until the first pause.
 */
package com.valsaro.pr.mytmobile.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valsaro.pr.mytmobile.data.ReportIssueData;
import com.valsaro.selfhelp.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.IssueAssistStore;
import unnamed.HistoryReloadTask;
import unnamed.IssueAssistLogAdapter;
import unnamed.HelpIntents;

/**
 * This activity lists the previously reported network issues.
 *
 */
public class NetworkIssueAssistHistoryActivity extends ListActivity {

	IssueAssistLogAdapter adapter;
	ListView listView;
	private boolean active = true;

	private void setupContent() {
		if (IssueAssistStore.isHistoryAvailable()) {
			setContentView(R.layout.network_issue_assist_history);
		} else {
			finish();
		}
	}

	private void setupAdapter() {
		adapter = new IssueAssistLogAdapter(this.getApplicationContext(), R.layout.issue_assist_log_item);
		listView = (ListView)findViewById(android.R.id.list);
	}

	private void addHeader() {
		LinearLayout container = (LinearLayout)getLayoutInflater().inflate(R.layout.network_issue_assist_history_header, null);
		listView.addHeaderView(container);
	}

	private void openNetworkHelp() {
		startActivity(HelpIntents.createNetworkHelpIntent());
	}

	private void reloadLater() {
		// A Handler created here binds to the calling thread's looper, which is the main thread in
		// onResume, so the reload runs after the current message finishes.
		Handler handler = new Handler();
		handler.post(new HistoryReloadTask(this));
	}

	final List<ReportIssueData> loadReportHistory() {
		IssueAssistStore.refreshReports(getApplicationContext());

		List<ReportIssueData> history;

		// A null array from the store gives an empty list; otherwise Arrays.asList wraps the array
		// as a fixed-size list.
		if (IssueAssistStore.getReports(getApplicationContext()) != null) {
			history = Arrays.asList(IssueAssistStore.getReports(getApplicationContext()));
		} else {
			history = Collections.emptyList();
		}

		return history;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupContent();
		// Without a history the screen has finished and has no list to set up.
		if (isFinishing()) {
			return;
		}
		setupAdapter();
        addHeader();
    }

	@Override
	protected void onPause() {
		super.onPause();

		active = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Disabled on the first resume opens help, and disabled after a pause posts a reload
		// instead; when enabled, the history is fetched on every resume.
		if (active && !IssueAssistStore.isEnabled(getApplicationContext())) {
			openNetworkHelp();
		} else if (!active && !IssueAssistStore.isEnabled(getApplicationContext())) {
			reloadLater();
		} else {
			new NetworkIssueAssistHistoryActivity$FetchCallCollectionsTask(this).execute();
		}
	}
}
