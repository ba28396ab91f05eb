/*
 * Lists per-app CPU usage from the test result and lets the user stop apps from the list. A stop
 * click kills the package's background processes, stops it through ProcessStopper, marks its row
 * stopped, records the name, calls dismissResult and toasts the CPU value the app was using. The
 * recorded names are saved with the instance state and marked stopped again in the adapter on
 * restore, so showResult must already have created the adapter before state is restored.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.memory.CpuUsage;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.memory.CpuUsage$AppCpuUsage;
import com.valsaro.selfhelp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.CpuUsageAdapter;
import unnamed.ProcessActionListener;
import unnamed.ProcessStopper;

public class CpuResultActivity extends TestResultThemedActivity implements ProcessActionListener<String> {

    /**
     * Package names in the order they were stopped; a name stopped twice is kept twice.
     */
    private final List<String> stoppedProcesses = new ArrayList<String>();

    private CpuUsage cpuUsage;
    private CpuUsageAdapter adapter;

    @Override
    protected void showResult(TestResult result) {
        View mainView = getLayoutInflater().inflate(R.layout.dd_fix_cpu, null);
        setContentView(mainView);

        cpuUsage = result.getData(CpuUsage.class);
        ListView listView = (ListView) findViewById(R.id.apps);
        adapter = new CpuUsageAdapter(createThemedContext(), cpuUsage, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onStopClicked(String processName, int viewId) {
        // Only the stop button is handled; clicks from any other view id are ignored.
        switch (viewId) {
            case R.id.stopButton:
                stopProcess(processName);
                stoppedProcesses.add(processName);
                showOnAfterEffectDialog(processName);
                break;
        }
    }

    private void showOnAfterEffectDialog(final String processName) {

        dismissResult();

        // -1 marks an app not found in the usage list. The first app whose package name matches
        // wins, and the toast appears only when its CPU value is above zero, so a value of 0 is
        // skipped as well.
        int cpuUsage = -1;
        List<CpuUsage$AppCpuUsage> apps = this.cpuUsage.getApps();
        for (CpuUsage$AppCpuUsage app : apps) {
            if (app.getPackageName().equals(processName)) {
                cpuUsage = app.getCpu();
                break;
            }
        }

        if (cpuUsage > 0) {
            String message = getString(R.string.stop_process_cpu_aftereffect_message, cpuUsage);
            Toast.makeText(createThemedContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    private void stopProcess(String packageName) {

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.killBackgroundProcesses(packageName);

        new ProcessStopper(packageName).stop();

        adapter.markStopped(packageName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        String[] arr = savedInstanceState.getStringArray("stopped_processes");
        stoppedProcesses.addAll(Arrays.asList(arr));
        for (String process : arr) {
            adapter.markStopped(process);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        outState.putStringArray("stopped_processes", stoppedProcesses.toArray(new String[stoppedProcesses.size()]));
    }
}
