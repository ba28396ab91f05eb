/*
 * Gathers a RamUsage snapshot for the RAM test: system totals parsed from /proc/meminfo, then
 * per-process PSS for each running app process. collect runs the meminfo step first, and a failure
 * there throws before any process data is gathered. readMemInfo launches a cat process and parses
 * its output. fillMemoryUsage turns parse errors, I/O errors or missing values into a
 * CollectingException. collectProcesses pairs ActivityManager process entries with their memory
 * info and resolved package labels.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.SparseArray;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.PackageUtils;

class RamStatsCollector {
    private final Context context;

    RamStatsCollector(Context context) {
        this.context = context;
    }

    /**
     * Parse and I/O failures are both logged and rethrown as the same checked exception, so
     * callers handle a single type.
     */
    private void fillMemoryUsage(RamUsage ramUsage) throws RamStatsCollector$CollectingException {
        try {
            readMemInfo(ramUsage);
        } catch (NumberFormatException ex) {
            DebugLog.error(ex);
            throw new RamStatsCollector$CollectingException(ex);
        } catch (IOException ex) {
            DebugLog.error(ex);
            throw new RamStatsCollector$CollectingException(ex);
        }

        // Both values start at 0, so zero means the MemTotal line or both the MemFree and Cached
        // lines were not found; the snapshot is rejected rather than returned with missing
        // figures.
        if (ramUsage.total == 0 || ramUsage.free == 0) {
            throw new RamStatsCollector$CollectingException("can't read total and free memory");
        }
    }

    private List<RamUsage.ProcessRamUsage> collectProcesses() {
        List<RamUsage.ProcessRamUsage> processes;

        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses =
                activityManager.getRunningAppProcesses();

        if (runningProcesses != null) {
            int processCount = runningProcesses.size();
            SparseArray<ActivityManager.RunningAppProcessInfo> processMap =
                    new SparseArray<>(processCount);

            // pids keeps the list order, so memoryInfo[idx] below lines up with
            // runningProcesses.get(idx).
            int[] pids = new int[processCount];
            for (int idx = 0; idx < processCount; ++idx) {
                ActivityManager.RunningAppProcessInfo process =
                        runningProcesses.get(idx);
                processMap.put(process.pid, process);
                pids[idx] = process.pid;
            }

            // getProcessMemoryInfo returns one entry per pid, in the same order as the array
            // passed in.
            Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
            processes = new ArrayList<>();
            for (int idx = 0; idx < processCount; ++idx) {
                ActivityManager.RunningAppProcessInfo process = runningProcesses.get(idx);

                // PSS is reported in kB
                long memory = memoryInfo[idx].getTotalPss() * 1024L;
                // A process can host several packages, and each one gets its label from
                // PackageUtils.
                List<RamUsage.PackageInfo> packages = new ArrayList<>();
                for (String packageName : process.pkgList) {
                    String packageLabel = PackageUtils.getAppLabel(context, packageName);
                    packages.add(new RamUsage.PackageInfo(packageName, packageLabel));
                }

                processes.add(new RamUsage.ProcessRamUsage(memory, packages));
            }
        } else {
            // A null process list yields an empty immutable list, so collect always stores a
            // non-null processes value.
            processes = Collections.emptyList();
        }

        return processes;
    }

    /**
     * Runs cat /proc/meminfo and reads lines such as "MemTotal:  2048000 kB". Splitting on
     * whitespace gives the field and the value, and the kB value is multiplied by 1024 to get
     * bytes. For example, MemFree 100000 and Cached 300000 give free = 409600000 bytes. Lines with
     * fewer than two tokens and unknown fields are skipped; a non-numeric value throws
     * NumberFormatException.
     */
    private void readMemInfo(RamUsage ramUsage) throws IOException {
        Process proc = Runtime.getRuntime().exec(new String[] {"cat", "/proc/meminfo"});
        BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
        String line;
        long free = 0;
        long cached = 0;
        try {
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\\s+");
                if (parts.length >= 2) {
                    String field = parts[0];
                    String value = parts[1];

                    if ("MemTotal:".equalsIgnoreCase(field)) {
                        ramUsage.total = Long.parseLong(value) * 1024;
                    } else if ("MemFree:".equalsIgnoreCase(field)) {
                        free = Long.parseLong(value) * 1024;
                    } else if ("Cached:".equalsIgnoreCase(field)) {
                        cached = Long.parseLong(value) * 1024;
                    }
                }
            }
        } finally {
            // The streams are closed and the process destroyed even when reading throws; the
            // nested finally runs destroy even if a close fails.
            try {
                reader.close();
                proc.getErrorStream().close();
                proc.getOutputStream().close();
            } finally {
                proc.destroy();
            }
        }

        // cached memory can be reclaimed, so it counts as free
        ramUsage.free = free + cached;
    }

    /**
     * Memory totals are read before processes, so a failed meminfo read throws before any
     * per-process queries run.
     */
    RamUsage collect() throws RamStatsCollector$CollectingException {
        RamUsage ramUsage = new RamUsage();

        fillMemoryUsage(ramUsage);

        ramUsage.processes = collectProcesses();

        return ramUsage;
    }
}
