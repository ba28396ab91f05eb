/*
 * Reloads the Network Issue Assist history list from IssueAssistStore. The store refreshes its
 * reports first and is then read; a null result becomes an empty list. The task then finds the
 * list's current adapter, looking inside a HeaderViewListAdapter wrapper if there is one. It
 * reuses that adapter when it is an IssueAssistLogAdapter and creates and sets a new one
 * otherwise. Any exception is logged and leaves the list as it was.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Context;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.valsaro.pr.mytmobile.data.ReportIssueData;
import com.valsaro.pr.mytmobile.ui.NetworkIssueAssistHistoryActivity;
import com.valsaro.selfhelp.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Reloads the history screen's list from the stored reports. */
public class HistoryReloadTask implements Runnable {
    private final NetworkIssueAssistHistoryActivity activity;

    public HistoryReloadTask(NetworkIssueAssistHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Context context = activity.getApplicationContext();
            IssueAssistStore.refreshReports(context);
            ReportIssueData[] reports = IssueAssistStore.getReports(context);
            // A null array becomes an empty list, so the adapter always gets a non-null list.
            List<ReportIssueData> history = reports != null ? Arrays.asList(reports) : Collections.<ReportIssueData>emptyList();

            ListAdapter current = activity.getListView().getAdapter();
            // A ListView that has header or footer views wraps its adapter, so the wrapped adapter
            // is checked instead.
            if (current instanceof HeaderViewListAdapter) {
                current = ((HeaderViewListAdapter) current).getWrappedAdapter();
            }
            // Reusing the existing adapter keeps the list's adapter in place and only swaps its
            // items.
            if (current instanceof IssueAssistLogAdapter) {
                ((IssueAssistLogAdapter) current).setItems(history);
            } else {
                IssueAssistLogAdapter adapter = new IssueAssistLogAdapter(context, R.layout.issue_assist_log_item);
                adapter.setItems(history);
                // Happens on the first load, or when the list holds some other adapter.
                activity.getListView().setAdapter(adapter);
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".run(): Failed.");
        }
    }
}
