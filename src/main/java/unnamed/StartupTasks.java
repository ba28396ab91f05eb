package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

/** Background work the main screen starts on each start of the app: the initial usage data load. */
public final class StartupTasks {
    private StartupTasks() {
    }

    public static void run() {
        try {
            UsageDataLoader.loadInitialUsageData();
        } catch (Exception ex) {
            DebugLog.logException(ex, StartupTasks.class.getSimpleName() + ".run(): Failed.");
        }
    }
}
