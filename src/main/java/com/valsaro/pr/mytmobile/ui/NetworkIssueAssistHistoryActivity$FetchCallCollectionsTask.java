/*
 * Loads the issue report history off the UI thread and hands it to the history activity's list. It
 * reads and writes the activity's package-visible adapter and listView, so it must run only after
 * the activity's onCreate has set them.
 */
package com.valsaro.pr.mytmobile.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.valsaro.pr.mytmobile.data.ReportIssueData;

import java.util.Collections;
import java.util.List;

import unnamed.IssueAssistStore;

class NetworkIssueAssistHistoryActivity$FetchCallCollectionsTask extends AsyncTask<Void, Void, List<ReportIssueData>> {
	final NetworkIssueAssistHistoryActivity activity;

	NetworkIssueAssistHistoryActivity$FetchCallCollectionsTask(NetworkIssueAssistHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List<ReportIssueData> doInBackground(Void... data) {
		List<ReportIssueData> result;

		Context applicationContext = activity.getApplicationContext();

		// Without read access the adapter still gets a list, just an empty one.
		if (IssueAssistStore.canReadHistory(applicationContext)) {
			result = activity.loadReportHistory();
		} else {
			result = Collections.emptyList();
		}

		return result;
	}

	@Override
	protected void onPostExecute(List<ReportIssueData> result) {
		activity.adapter.setItems(result);
		activity.listView.setAdapter(activity.adapter);
	}
}
