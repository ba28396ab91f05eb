package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valsaro.pr.mytmobile.diagnostics.app.PreferencesType;

import java.util.Locale;

/**
 * Holder of the diagnostics parts the Options screen uses: the scheduler of the regular
 * diagnostics run.
 */
public final class DiagnosticsComponents {

    private final Scheduler scheduler;

    private DiagnosticsComponents(Context context) {
        scheduler = new Scheduler(context, new DiagnosticsSettings(context));
    }

    public static DiagnosticsComponents get(Context context) {
        return new DiagnosticsComponents(context.getApplicationContext());
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    /**
     * Arms the alarm that starts the scheduled diagnostics run (DiagnosticService, "performDiagnostic",
     * mode SCHEDULED) one period after now; the period and the repeat switch come from the scheduler
     * preferences.
     */
    public static final class Scheduler {

        private static final String KEY_PERIOD = "period";

        private static final String KEY_REPEATING = "repeating";

        private static final String DIAGNOSTIC_SERVICE =
                "com.valsaro.pr.mytmobile.diagnostics.diagnostic.DiagnosticService";

        private final Context context;

        private final DiagnosticsSettings settings;

        private final SharedPreferences prefs;

        Scheduler(Context context, DiagnosticsSettings settings) {
            this.context = context;
            this.settings = settings;
            this.prefs = context.getSharedPreferences(PreferencesType.SCHEDULER.name().toLowerCase(Locale.US),
                    Context.MODE_PRIVATE);
        }

        private long periodMillis() {
            String period = prefs.getString(KEY_PERIOD, "WEEKLY");
            if ("DAILY".equals(period)) {
                return AlarmManager.INTERVAL_DAY;
            } else if ("MONTHLY".equals(period)) {
                return 30 * AlarmManager.INTERVAL_DAY;
            }
            return 7 * AlarmManager.INTERVAL_DAY;
        }

        private PendingIntent createOperation() {
            Intent intent = new Intent("performDiagnostic").setClassName(context, DIAGNOSTIC_SERVICE);
            intent.putExtra("diagnosticMode", "SCHEDULED");
            return PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        /**
         * Cancels the pending run and, while notifications and repeating are on, arms the next one.
         */
        public void reschedule() {
            try {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                PendingIntent operation = createOperation();
                alarmManager.cancel(operation);
                if (settings.isEnabled() && prefs.getBoolean(KEY_REPEATING, true)) {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + periodMillis(), operation);
                }
            } catch (Exception e) {
                DebugLog.logException(e, getClass().getSimpleName() + ".reschedule(): Failed.");
            }
        }
    }
}
