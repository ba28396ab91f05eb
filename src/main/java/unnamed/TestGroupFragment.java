/*
 * Builds a flat list of rows from the test runner's last result and shows it through an inner
 * adapter. refresh() rebuilds two parallel lists from scratch: the row items, and the test name
 * behind each row. The adapter reads both lists, and a click looks up the row's test name to open
 * its result. The fragment is registered with ScreenTracker from onResume to onPause, and it
 * refreshes on resume and on each of the three run events it handles.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.diagnostics.diagnostic.TestGroup;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.adapter.TestItem;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;
import com.valsaro.selfhelp.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Content of a test group's screen: the group's tests from the latest run, issues first; a test
 * opens its result. The group is the index of a {@link TestGroup} in the argument
 * "TEST_FRAGMENT_TYPE_KEY". It follows runs while it is shown.
 */
public class TestGroupFragment extends Fragment {
    private TestGroup group;

    private TextView titleView;

    private ListView listView;

    /**
     * Always the same length as itemTests, index for index, because addRow is the one place that
     * adds to either list.
     */
    private final List<TestItem> items = new ArrayList<TestItem>();

    /**
     * For each item, the test whose result it shows, or null for title rows.
     */
    private final List<String> itemTests = new ArrayList<String>();

    /**
     * The runner's last result as of the latest refresh; showResult reads results from it.
     */
    private TestResultSummary summary;

    private final ItemAdapter adapter = new ItemAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The argument is an ordinal of TestGroup, so an index outside TestGroup's values throws
        // here.
        group = TestGroup.values()[getArguments().getInt("TEST_FRAGMENT_TYPE_KEY")];
        View view = inflater.inflate(R.layout.dd_test_group, container, false);
        titleView = (TextView) view.findViewById(R.id.test_group_title);
        titleView.setText(group.getLabelResId());
        listView = (ListView) view.findViewById(R.id.test_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Title, progress and time rows map to null, and showResult returns at once for
                // them.
                showResult(itemTests.get(position));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume picks up run changes that happened while the screen was paused and
        // not registered.
        ScreenTracker.register(this);
        refresh();
    }

    @Override
    public void onPause() {
        ScreenTracker.unregister(this);
        super.onPause();
    }

    @FeatureToggled
    public void onDiagnosticStarted(DiagnosticStartedEvent event) {
        refresh();
    }

    @FeatureToggled
    public void onTestResultUpdated(TestResultUpdatedEvent event) {
        refresh();
    }

    @FeatureToggled
    public void onDiagnosticCompleted(DiagnosticCompletedEvent event) {
        refresh();
    }

    private void refresh() {
        try {
            // Events can arrive before onCreateView has set up the list or after the fragment is
            // detached; in both cases the rows are left as they are.
            if (getActivity() == null || listView == null) {
                return;
            }
            TestRunner testRunner = DiagnosticsManager.getInstance(getActivity()).getTestRunner();
            summary = testRunner.getLastResult();
            items.clear();
            itemTests.clear();

            // While a run is going on, a progress row comes first.
            if (testRunner.isRunning()) {
                addRow(new TestItem(getString(R.string.device_health_checking), null, false), TestItem.Type.PROGRESS_ITEM, null);
            }

            List<String> issues = new ArrayList<String>();
            List<String> others = new ArrayList<String>();
            // Tests with no result in the summary get no row; the rest keep the group's order
            // within their section.
            for (String testName : group.getAssociatedTestNames()) {
                if (summary.getResult(testName) != null) {
                    (summary.isAlert(testName) ? issues : others).add(testName);
                }
            }

            // With 2 issues and 3 other tests, the rows are the issues title, TOP, BOTTOM, then
            // the checked title, TOP, MIDDLE, BOTTOM. With no issues, the no-issues title comes
            // before the checked title. With no results, neither title appears.
            if (!issues.isEmpty()) {
                addRow(new TestItem(getString(R.string.test_group_issues), null, false), TestItem.Type.CATEGORY_TITLE, null);
                addTests(issues, true);
            } else if (!others.isEmpty()) {
                addRow(new TestItem(getString(R.string.test_group_no_issues), null, false), TestItem.Type.NO_ISSUES_TITLE, null);
            }
            if (!others.isEmpty()) {
                addRow(new TestItem(getString(R.string.test_group_checked), null, false), TestItem.Type.CATEGORY_TITLE, null);
                addTests(others, false);
            }

            // A completion time of 0 counts as never checked, and the not-checked row then appears
            // only when no run is going on. Otherwise the date and time are written in the
            // device's own formats.
            long completionTime = summary.getCompletionTime();
            if (completionTime != 0) {
                Date date = new Date(completionTime);
                String time = DateFormat.getDateFormat(getActivity()).format(date) + " "
                        + DateFormat.getTimeFormat(getActivity()).format(date);
                addRow(new TestItem(getString(R.string.device_health_last_checked, time), null, false), TestItem.Type.TIME_ITEM, null);
            } else if (!testRunner.isRunning()) {
                addRow(new TestItem(getString(R.string.device_health_not_checked), null, false), TestItem.Type.TIME_ITEM, null);
            }
            // The list view redraws from the rebuilt lists only after this call.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".refresh(): Failed.");
        }
    }

    /**
     * The row shape follows the position in the section: a lone test is SINGLE, and three tests
     * are TOP, MIDDLE, BOTTOM. highlighted is true only for the issues section.
     */
    private void addTests(List<String> testNames, boolean highlighted) {
        for (int i = 0; i < testNames.size(); i++) {
            String testName = testNames.get(i);
            TestResult result = summary.getResult(testName);
            // An empty result still gets a row, with the no-result text as its subtitle.
            String subtitle = result.isEmpty() ? getString(R.string.test_no_result) : result.getBriefResultDescription();
            TestItem.Type type;
            if (testNames.size() == 1) {
                type = TestItem.Type.SINGLE;
            } else if (i == 0) {
                type = TestItem.Type.TOP;
            } else if (i == testNames.size() - 1) {
                type = TestItem.Type.BOTTOM;
            } else {
                type = TestItem.Type.MIDDLE;
            }
            addRow(new TestItem(getString(result.getTestInfo().getTestLabelResId()), subtitle, highlighted), type, testName);
        }
    }

    private void addRow(TestItem item, TestItem.Type type, String testName) {
        item.setType(type);
        items.add(item);
        itemTests.add(testName);
    }

    /**
     * Opens the test's result screen: a dialog on its own, other screens in the tab's stack.
     */
    private void showResult(String testName) {
        try {
            TestResult result = testName == null ? null : summary.getResult(testName);
            // Nothing opens for title rows, missing or empty results, or tests without a result
            // screen.
            if (result == null || result.isEmpty() || !result.getTestInfo().hasResultActivity()) {
                return;
            }
            TestInfo info = result.getTestInfo();
            Context context = getActivity();
            Intent intent = new Intent(context, info.getResultActivityInfo().getTestResultActivityClass());
            intent.setAction("displayResult");
            intent.putExtra("testName", testName);
            intent.putExtra("testResult", result);
            // Dialog screens start as normal activities. Other screens are pushed onto the tab's
            // stack under the test name; this needs the hosting activity's parent to be a
            // StackActivityGroup, otherwise the cast throws and the error is logged.
            if (info.getResultActivityInfo().isDialog()) {
                startActivity(intent);
            } else {
                ((StackActivityGroup) getActivity().getParent()).pushActivity(testName, intent);
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".showResult(): Failed.");
        }
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only rows that carry a test are clickable, matching the null entries that showResult
            // skips.
            return itemTests.get(position) != null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // One layout serves every row type, and only the title's weight and the subtitle's
            // visibility differ. Both are set on every call, so a recycled view never keeps
            // another row's look.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dd_test_item, parent, false);
            }
            TestItem item = items.get(position);
            TextView title = (TextView) view.findViewById(R.id.test_title);
            TextView subtitle = (TextView) view.findViewById(R.id.test_subtitle);
            title.setText(item.getTitle());
            boolean heading = item.getType() == TestItem.Type.CATEGORY_TITLE;
            title.setTypeface(null, heading ? Typeface.BOLD : Typeface.NORMAL);
            subtitle.setText(item.getSubtitle());
            subtitle.setVisibility(item.getSubtitle() == null ? View.GONE : View.VISIBLE);
            return view;
        }
    }
}
