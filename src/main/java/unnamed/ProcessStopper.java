/*
 * Walks the running processes from ActivityManager and kills each one, other than the caller's own
 * process, whose package list names the given package. Any failure is logged through ErrorLog and
 * the stop ends.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.valsaro.pr.mytmobile.AccessApplication;

import java.util.Arrays;
import java.util.List;

/**
 * Stops a package: kills every running process that hosts it, except the app's own process.
 */
public class ProcessStopper {
    private final String packageName;

    public ProcessStopper(String packageName) {
        this.packageName = packageName;
    }

    public void stop() {
        try {
            ActivityManager activityManager = (ActivityManager) AccessApplication.getAppContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            // getRunningAppProcesses can return null, and then there is nothing to kill.
            if (processes == null) {
                return;
            }
            int ownPid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The own-pid check keeps the app from killing itself when it hosts the package,
                // and a null pkgList is skipped before Arrays.asList is called.
                if (process.pid != ownPid && process.pkgList != null
                        && Arrays.asList(process.pkgList).contains(packageName)) {
                    Process.killProcess(process.pid);
                }
            }
        } catch (Exception ex) {
            ErrorLog.logException(ex, getClass().getSimpleName() + ".stop(): Failed.");
        }
    }
}
