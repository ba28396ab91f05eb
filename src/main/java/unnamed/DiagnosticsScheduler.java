/*
 * Every setter commits its change and then calls reschedule, so the alarm always follows the
 * stored schedule. reschedule cancels the pending alarm, then arms a single RTC_WAKEUP alarm at
 * getNextRunTime while notifications and repeating are on. AlarmManager.set is one-shot, so each
 * later run needs another reschedule to be armed.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valsaro.pr.mytmobile.diagnostics.app.PreferencesType;
import com.valsaro.pr.mytmobile.diagnostics.diagnostic.DiagnosticMode;
import com.valsaro.pr.mytmobile.diagnostics.diagnostic.DiagnosticService;
import com.valsaro.pr.mytmobile.diagnostics.schedule.RegularDiagnosticPeriod;

import java.util.Calendar;
import java.util.Locale;

/**
 * The schedule of the regular diagnostics run, kept in the scheduler preferences (the period and
 * repeat switch, the day and the time), and the alarm that starts the next run (DiagnosticService,
 * "performDiagnostic", mode SCHEDULED).
 */
public class DiagnosticsScheduler {
    private static final String KEY_PERIOD = "period";
    private static final String KEY_REPEATING = "repeating";
    /**
     * Zero-based: the day of the week from Sunday for weekly runs, the day of the month for monthly ones.
     */
    private static final String KEY_DAY = "day";
    private static final String KEY_HOUR = "hour";
    private static final String KEY_MINUTE = "minute";

    private static final int DEFAULT_HOUR = 12;

    private final Context context;

    private final SharedPreferences prefs;

    public DiagnosticsScheduler(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PreferencesType.SCHEDULER.name().toLowerCase(Locale.US),
                Context.MODE_PRIVATE);
    }

    public RegularDiagnosticPeriod getPeriod() {
        try {
            // With nothing stored this is WEEKLY. A stored name that matches no constant makes
            // valueOf throw, and that also gives WEEKLY.
            return RegularDiagnosticPeriod.valueOf(prefs.getString(KEY_PERIOD, RegularDiagnosticPeriod.WEEKLY.name()));
        } catch (IllegalArgumentException e) {
            return RegularDiagnosticPeriod.WEEKLY;
        }
    }

    public void setPeriod(RegularDiagnosticPeriod period) {
        // The day is reset along with the period because its meaning changes: a weekday for weekly
        // runs, a day of the month for monthly ones.
        prefs.edit().putString(KEY_PERIOD, period.name()).putInt(KEY_DAY, 0).commit();
        reschedule();
    }

    public boolean isRepeating() {
        return prefs.getBoolean(KEY_REPEATING, true);
    }

    public void setRepeating(boolean repeating) {
        prefs.edit().putBoolean(KEY_REPEATING, repeating).commit();
        reschedule();
    }

    public int getDay() {
        return prefs.getInt(KEY_DAY, 0);
    }

    public void setDay(int day) {
        prefs.edit().putInt(KEY_DAY, day).commit();
        reschedule();
    }

    public TimeOfDay getTime() {
        // With nothing stored the time is 12:00.
        return new TimeOfDay(prefs.getInt(KEY_HOUR, DEFAULT_HOUR), prefs.getInt(KEY_MINUTE, 0));
    }

    public void setTime(TimeOfDay time) {
        prefs.edit().putInt(KEY_HOUR, time.getHour()).putInt(KEY_MINUTE, time.getMinute()).commit();
        reschedule();
    }

    /**
     * The first moment after the given one at which the schedule's period, day and time fall.
     */
    public long getNextRunTime(long now) {
        TimeOfDay time = getTime();
        RegularDiagnosticPeriod period = getPeriod();
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(now);
        // Starts from the scheduled time on the calendar day of now, in the device's default time
        // zone.
        next.set(Calendar.HOUR_OF_DAY, time.getHour());
        next.set(Calendar.MINUTE, time.getMinute());
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (period == RegularDiagnosticPeriod.DAILY) {
            // A run time equal to now also counts as past. Example: now 13:00 and time 12:00 gives
            // tomorrow at 12:00.
            if (next.getTimeInMillis() <= now) {
                next.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else if (period == RegularDiagnosticPeriod.WEEKLY) {
            // Stored day 0 maps to SUNDAY (1) and 6 to SATURDAY. The added offset is the number of
            // days forward to that weekday, 0 if it is today. Example: day 2 (Tuesday) on a Friday
            // gives (3 - 6 + 7) % 7 = 4 days ahead.
            int dayOfWeek = Calendar.SUNDAY + getDay() % 7;
            next.add(Calendar.DAY_OF_MONTH, (dayOfWeek - next.get(Calendar.DAY_OF_WEEK) + 7) % 7);
            // On the right weekday with the time already past, the run moves to the same day next
            // week.
            if (next.getTimeInMillis() <= now) {
                next.add(Calendar.DAY_OF_MONTH, 7);
            }
        } else {
            setDayOfMonth(next);
            if (next.getTimeInMillis() <= now) {
                // Moving to day 1 before the month step makes the step independent of the current
                // day. setDayOfMonth then clamps the day to the new month's length.
                next.set(Calendar.DAY_OF_MONTH, 1);
                next.add(Calendar.MONTH, 1);
                setDayOfMonth(next);
            }
        }
        return next.getTimeInMillis();
    }

    /**
     * A day past the month's end runs on its last day.
     */
    private void setDayOfMonth(Calendar calendar) {
        // The stored day is zero-based, hence the +1. Example: stored day 30 (the 31st) in a
        // 30-day month gives the 30th.
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(getDay() + 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    private PendingIntent createOperation() {
        // The action, class and request code 0 are the same on every call, so cancel matches the
        // alarm set earlier. FLAG_UPDATE_CURRENT refreshes the mode extra.
        Intent intent = new Intent("performDiagnostic").setClass(context, DiagnosticService.class);
        intent.putExtra("diagnosticMode", DiagnosticMode.SCHEDULED.name());
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Cancels the pending run and, while diagnostics notifications and repeating are on, arms the
     * next one.
     */
    public void reschedule() {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent operation = createOperation();
            // Cancelling first means that turning notifications or repeating off leaves no alarm
            // behind, and that only one alarm is pending at a time.
            alarmManager.cancel(operation);
            if (new DiagnosticsSettings(context).isEnabled() && isRepeating()) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, getNextRunTime(System.currentTimeMillis()), operation);
            }
        } catch (Exception e) {
            // A failure here is only logged; the values already committed to the preferences stay.
            DebugLog.logException(e, getClass().getSimpleName() + ".reschedule(): Failed.");
        }
    }
}
