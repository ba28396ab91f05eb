package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

/**
 * Logs the diagnostics engine's events to the analytics service and the debug log.
 */
public class DiagnosticEventLogger {
    private static final String EVENT_SCHEDULED_RUN = "Device Health Scheduled Run";

    public void logScheduledRun() {
        DebugLog.d("scheduled diagnostics run performed");
        Analytics.logEvent(EVENT_SCHEDULED_RUN);
    }
}
