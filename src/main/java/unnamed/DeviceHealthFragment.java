/*
 * Shows the Device Health screen: the battery and performance group health from the last
 * diagnostic run, a progress indicator while a run is going, and when the last run finished. While
 * resumed it is registered with ScreenTracker, and its three event handlers each re-read the
 * runner's state through refresh. Tapping a group pushes that group's tests on the hosting
 * activity stack; the history button pushes the run history.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.diagnostics.diagnostic.TestGroup;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.HistoryActivity;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.TestGroupActivity;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.view.TestResultButton;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;
import com.valsaro.selfhelp.R;

import java.util.Date;

/**
 * Content of the Device Health screen: the health of each test group from the latest run, and when
 * it ran; a group opens its tests. It follows runs while it is shown.
 */
public class DeviceHealthFragment extends Fragment {
    /**
     * Bound in onCreateView; refresh does nothing while statusText is still null.
     */
    private TextView statusText;

    private View progress;

    private TestResultButton batteryButton;

    private TestResultButton performanceButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dd_device_health, container, false);
        statusText = (TextView) view.findViewById(R.id.device_health_status);
        progress = view.findViewById(R.id.device_health_progress);
        batteryButton = (TestResultButton) view.findViewById(R.id.battery_test);
        performanceButton = (TestResultButton) view.findViewById(R.id.device_performance_test);
        batteryButton.setOnClickListener(new GroupClickListener(TestGroup.BATTERY));
        performanceButton.setOnClickListener(new GroupClickListener(TestGroup.PERFORMANCE));
        // A null group makes the listener open the run history instead of a test group.
        view.findViewById(R.id.history_button).setOnClickListener(new GroupClickListener(null));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The state is re-read on every resume, so the screen is current even when no event has
        // arrived.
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
            // Returns early when the fragment is detached or its views are not yet bound, since
            // the event handlers can call this at either time.
            if (getActivity() == null || statusText == null) {
                return;
            }
            TestRunner testRunner = DiagnosticsManager.getInstance(getActivity()).getTestRunner();
            TestResultSummary summary = testRunner.getLastResult();
            boolean running = testRunner.isRunning();

            // For a new summary, both buttons get null health rather than a group status.
            batteryButton.setHealth(summary.isNew() ? null : summary.getGroupStatus(TestGroup.BATTERY));
            performanceButton.setHealth(summary.isNew() ? null : summary.getGroupStatus(TestGroup.PERFORMANCE));

            progress.setVisibility(running ? View.VISIBLE : View.GONE);
            // One of three cases applies. While a run is going the status reads as checking.
            // Otherwise a completion time of 0 means never checked. Any other time, in
            // milliseconds, is shown as the last check, formatted as date then time.
            if (running) {
                statusText.setText(R.string.device_health_checking);
            } else if (summary.getCompletionTime() == 0) {
                statusText.setText(R.string.device_health_not_checked);
            } else {
                statusText.setText(getString(R.string.device_health_last_checked, formatTime(summary.getCompletionTime())));
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".refresh(): Failed.");
        }
    }

    private String formatTime(long time) {
        // Date and time follow the user's locale and clock settings through the platform
        // DateFormat, joined by one space.
        Date date = new Date(time);
        return DateFormat.getDateFormat(getActivity()).format(date) + " " + DateFormat.getTimeFormat(getActivity()).format(date);
    }

    /**
     * Opens the group's tests (or, without a group, the run history) in the tab's activity stack.
     */
    private class GroupClickListener implements View.OnClickListener {
        private final TestGroup group;

        GroupClickListener(TestGroup group) {
            this.group = group;
        }

        @Override
        public void onClick(View view) {
            try {
                // Assumes the hosting activity's parent is a StackActivityGroup; otherwise the
                // cast throws and the click is only logged.
                StackActivityGroup stack = (StackActivityGroup) getActivity().getParent();
                if (group == null) {
                    stack.pushActivity("History", new Intent(stack, HistoryActivity.class));
                    return;
                }
                Intent intent = new Intent(stack, TestGroupActivity.class);
                // The group travels as its enum ordinal, so the receiving screen must map it back
                // using the same enum order.
                intent.putExtra("test_group_key", group.ordinal());
                stack.pushActivity("TestGroup_" + group.getId(), intent);
            } catch (Exception e) {
                DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
            }
        }
    }
}
