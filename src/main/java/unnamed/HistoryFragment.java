/*
 * Lists the stored diagnostic runs and opens a run's report when it is tapped. The runs list is
 * the one data source: refresh fills it from HistoryDatabase and notifies RunAdapter, which builds
 * each row from it, and the click listener takes the tapped run from it by position. Refresh runs
 * on each resume and on each onDiagnosticCompleted call. The fragment is registered with
 * ScreenTracker only between onResume and onPause.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.diagnostics.database.HistoryDatabase;
import com.valsaro.pr.mytmobile.diagnostics.report.ReportGenerator;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.ReportActivity;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;
import com.valsaro.selfhelp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Content of the device health history screen: the stored diagnostic runs, newest first, each with
 * when it ran and how many issues it found; a run opens its report. It follows runs while it is shown.
 */
public class HistoryFragment extends Fragment {
    /**
     * Null until onCreateView has run, which is why refresh checks it before touching the list.
     */
    private ListView listView;

    private TextView emptyView;

    /**
     * Filled in place (clear, then addAll) rather than replaced, so the adapter and the click
     * listener always read the same list object.
     */
    private final List<HistoryDatabase.Run> runs = new ArrayList<HistoryDatabase.Run>();

    /**
     * Created with the fragment rather than the view, so the same adapter is set again whenever
     * onCreateView builds a new list.
     */
    private final RunAdapter adapter = new RunAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dd_history, container, false);
        listView = (ListView) view.findViewById(R.id.history_list);
        emptyView = (TextView) view.findViewById(R.id.history_empty);
        // The list shows emptyView instead of rows whenever the adapter reports a count of 0, for
        // example before any diagnostic has been stored.
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // No header views are added to the list, so the position is the run's index in
                // runs.
                showReport(runs.get(position));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers before refresh, so the fragment is registered while it reloads.
        ScreenTracker.register(this);
        refresh();
    }

    @Override
    public void onPause() {
        ScreenTracker.unregister(this);
        super.onPause();
    }

    /**
     * Reloads the list after a diagnostic finishes, so the new run appears without leaving the
     * screen.
     */
    @FeatureToggled
    public void onDiagnosticCompleted(DiagnosticCompletedEvent event) {
        refresh();
    }

    private void refresh() {
        try {
            // refresh can be called before the view exists or after the fragment is detached;
            // either way there is no list to fill yet.
            if (getActivity() == null || listView == null) {
                return;
            }
            runs.clear();
            runs.addAll(HistoryDatabase.getInstance(getActivity()).getRuns());
            // Must come after the list is refilled; the adapter reads its count and rows straight
            // from runs.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".refresh(): Failed.");
        }
    }

    /**
     * Opens the run's report (built first when it does not exist yet) in the tab's stack.
     */
    private void showReport(HistoryDatabase.Run run) {
        try {
            File report = new ReportGenerator(getActivity()).getReport(run);
            // Requires the hosting activity to sit inside a StackActivityGroup; any other parent
            // makes the cast throw, and the catch below logs it.
            StackActivityGroup stack = (StackActivityGroup) getActivity().getParent();
            Intent intent = new Intent(stack, ReportActivity.class);
            intent.setData(Uri.fromFile(report));
            // The run's id makes the stack key, so a run with id 42 is pushed as "Report_42".
            stack.pushActivity("Report_" + run.getId(), intent);
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".showReport(): Failed.");
        }
    }

    /**
     * Counts FAILURE and WARNING results; a result with any other status is not an issue. For
     * example, results FAILURE, WARNING and one other give 2.
     */
    private static int countIssues(HistoryDatabase.Run run) {
        int issues = 0;
        for (TestResult result : run.getResults().values()) {
            if (result.getStatus() == TestStatus.FAILURE || result.getStatus() == TestStatus.WARNING) {
                issues++;
            }
        }
        return issues;
    }

    private class RunAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return runs.size();
        }

        @Override
        public Object getItem(int position) {
            return runs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return runs.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list passes one and inflates dd_test_item only when
            // it does not.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dd_test_item, parent, false);
            }
            HistoryDatabase.Run run = runs.get(position);
            TextView title = (TextView) view.findViewById(R.id.test_title);
            TextView subtitle = (TextView) view.findViewById(R.id.test_subtitle);
            // The completion time is in milliseconds since the epoch, which is the unit Date
            // takes.
            title.setText(TimestampFormatter.formatDate(parent.getContext(), new Date(run.getCompletionTime())));
            int issues = countIssues(run);
            // Zero uses its own string; otherwise the count serves as both the plural quantity and
            // the format argument, so 3 picks the plural form for 3 and fills in "3".
            subtitle.setText(issues == 0 ? getString(R.string.history_no_issues)
                    : getResources().getQuantityString(R.plurals.history_issues, issues, issues));
            // Set on every row, so a recycled view is always visible whatever state it arrived in.
            subtitle.setVisibility(View.VISIBLE);
            return view;
        }
    }
}
