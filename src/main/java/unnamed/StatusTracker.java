package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.valsaro.pr.mytmobile.diagnostics.app.PreferencesType;

import java.util.Locale;

/**
 * Keeps the status of the scheduled diagnostics runs: when one last ran, and arms the next one
 * when a scheduled run is over.
 */
public class StatusTracker {
    private static final String KEY_LAST_SCHEDULED_RUN = "last_scheduled_run";

    private final SharedPreferences prefs;

    private final DiagnosticsScheduler scheduler;

    public StatusTracker(Context context, DiagnosticsScheduler scheduler) {
        prefs = context.getApplicationContext().getSharedPreferences(
                PreferencesType.SCHEDULER.name().toLowerCase(Locale.US), Context.MODE_PRIVATE);
        this.scheduler = scheduler;
    }

    public void onScheduledRunPerformed() {
        prefs.edit().putLong(KEY_LAST_SCHEDULED_RUN, System.currentTimeMillis()).commit();
    }

    /**
     * When the last scheduled run was performed, or 0 before the first one.
     */
    public long getLastScheduledRunTime() {
        return prefs.getLong(KEY_LAST_SCHEDULED_RUN, 0);
    }

    /**
     * A scheduled run, performed or skipped, is over: the alarm is armed for the next one.
     */
    public void onScheduledRunFinished() {
        scheduler.reschedule();
    }
}
