/*
 * Runs one cycle of the daily analytics job off the main thread, for the alert it was given. It
 * first saves the production server's public key. While the report is not marked sent, it then
 * drops any stored report issues. Next it sends the stored analytics events through the network
 * queue and deletes them only after a successful send. The last run time is written whatever
 * happens, and the alert reads it to decide when the next cycle starts.
 */
package com.valsaro.pr.mytmobile.agents.periodic;

import android.os.AsyncTask;

import com.valsaro.pr.mytmobile.base.content.ServerType;
import com.valsaro.pr.mytmobile.data.AnalyticsEvent;
import com.valsaro.pr.mytmobile.data.ReportIssueData;
import com.valsaro.pr.mytmobile.secureconnection.SecureConnection;
import com.valsaro.pr.mytmobile.secureconnection.queue.NetworkOperation;
import com.valsaro.pr.mytmobile.secureconnection.queue.NetworkOperationQueue;

import java.security.PublicKey;

import unnamed.AnalyticsEventStore;
import unnamed.AnalyticsRequests;
import unnamed.AppConfig;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.IssueAssistStore;

class IssueAssistAnalyticsAlert$AnalyticsOperationTask extends AsyncTask<Void, Void, Boolean>{
    final IssueAssistAnalyticsAlert alert;

    IssueAssistAnalyticsAlert$AnalyticsOperationTask(IssueAssistAnalyticsAlert issueassistanalyticsalert) {
        alert = issueassistanalyticsalert;
    }

    /**
     * Only runs against the production server. A null key leaves the saved key as it was, and
     * failures are logged so the rest of the cycle still runs.
     */
    private void updatePublicKey(){
        try {
            if (AppConfig.serverType == ServerType.PRODUCTION) {
                PublicKey key = SecureConnection.getInstance().getServerPublicKey();
                if (key != null) {
                    IssueAssistStore.savePublicKey(alert.getContext(), key);
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e, "IssueAssistAnalyticsAlert.AnalyticsOperationTask.updatePublicKey(): Failed.");
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        boolean flag;
        try {
            DebugLog.logInfo(getClass().getSimpleName() + ".doInBackground(): analytics operation");

            updatePublicKey();

            if (!IssueAssistStore.isReportSent(alert.getContext())){
                ReportIssueData data[] = IssueAssistStore.getReportIssues(alert.getContext());
                if ((data != null) && (data.length > 0)) {
                    IssueAssistStore.clearReportIssues(alert.getContext());
                }
            }

            AnalyticsEvent events[] = AnalyticsEventStore.loadEvents(alert.getContext());
			if ((events != null) && (events.length > 0)){
                NetworkOperation<Boolean> operation = AnalyticsRequests.buildOperation(events);
                // The queued operation runs synchronously on this background thread. If the send
                // fails, the events stay stored and are sent again on the next cycle.
                flag = NetworkOperationQueue.getInstance().execute(operation).booleanValue();

                if (flag){
                    AnalyticsEventStore.clearEvents(alert.getContext());
                }
            }

            // The normal path returns true even when the send failed; false is returned only after
            // an exception.
            return Boolean.valueOf(true);
        } catch (Exception e) {
            DebugLog.logException(e, "IssueAssistAnalyticsAlert.AnalyticsOperationTask.onExecutionComplete(): Failed.");
            flag = false;
        } finally {
            // Recorded on every path, including failures, so a failing cycle still pushes the next
            // begin time out by a full interval.
            IssueAssistStore.setLastRunTime(alert.getContext(), System.currentTimeMillis());
        }

        return Boolean.valueOf(flag);
    }
}
