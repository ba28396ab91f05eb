/*
 * Lists processes by RAM use from the test result and lets the user stop them. Stopping a process
 * stops every package it hosts, records the process's position in the result's process list, calls
 * dismissResult, toasts the RAM it used and marks the row stopped. Positions rather than objects
 * are saved with the instance state and mapped back through the same list on restore. For that to
 * work, showResult must already have set ramUsage and adapter, and the list order must match the
 * one that was saved.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.memory.RamUsage;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.memory.RamUsage.PackageInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.memory.RamUsage.ProcessRamUsage;
import com.valsaro.selfhelp.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ProcessActionListener;
import unnamed.ProcessStopper;
import unnamed.RamUsageAdapter;

public class RamResultActivity extends TestResultThemedActivity implements ProcessActionListener<ProcessRamUsage> {

    private RamUsage ramUsage;
    private RamUsageAdapter adapter;
    /**
     * Indices into ramUsage.getProcesses(); a process clicked twice is listed twice, while restore
     * adds each index at most once.
     */
    private final List<Integer> stoppedProcesses = new ArrayList<Integer>();

    private int indexOfProcess(ProcessRamUsage process) {
        List<ProcessRamUsage> processes = ramUsage.getProcesses();

        for (int i = 0; i < processes.size(); i++) {
            // Matches by identity, not equals, so only the exact object from the list is found;
            // any other object gives -1.
            if (process == processes.get(i)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    protected void showResult(TestResult result) {
        View mainView = getLayoutInflater().inflate(R.layout.dd_fix_ram, null);
        setContentView(mainView);

        ramUsage = result.getData(RamUsage.class);
        ListView listView = (ListView) findViewById(R.id.processes);
        adapter = new RamUsageAdapter(createThemedContext(), ramUsage, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onStopClicked(ProcessRamUsage process, int viewId) {
        switch (viewId) {
            case R.id.stopButton:

                ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

                // Every package hosted by the process is killed and stopped, not just the first
                // one.
                for (PackageInfo packageInfo : process.getPackages()) {
                    String packageName = packageInfo.getPackageName();
                    activityManager.killBackgroundProcesses(packageName);
                    new ProcessStopper(packageName).stop();
                }

                int index = indexOfProcess(process);
                // A process not found in the list is still stopped and marked, but it is not saved
                // and will not be restored.
                if (index != -1) {
                    stoppedProcesses.add(index);
                }

                dismissResult();

                String message = getString(R.string.stop_process_ram_aftereffect_message, process.getFormattedRam(this));
                Toast.makeText(createThemedContext(), message, Toast.LENGTH_SHORT).show();

                adapter.markStopped(process);

                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        int[] arr = savedInstanceState.getIntArray("stopped_processes");
        List<ProcessRamUsage> processes = ramUsage.getProcesses();
        for (int index : arr) {
            adapter.markStopped(processes.get(index));
            if (!stoppedProcesses.contains(index)) {
                stoppedProcesses.add(index);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Unboxes the Integer list into an int array, which is the form the Bundle stores.
        int[] arr = new int[stoppedProcesses.size()];
        for (int i = 0; i < stoppedProcesses.size(); i++) {
            arr[i] = stoppedProcesses.get(i);
        }

        outState.putIntArray("stopped_processes", arr);
    }

}
