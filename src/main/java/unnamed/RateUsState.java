package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The rate-us prompt state: launches counted since the first start (or the last "remind me later"),
 * and whether the user rated the app or declined for good.
 */
public final class RateUsState {
    private static final String PREFS_NAME = "rate_us";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_COUNT_START_TIME = "count_start_time";
    private static final String KEY_RATED = "rated";
    private static final String KEY_DECLINED = "declined";

    /** Launches needed before the prompt shows. */
    private static final int MIN_LAUNCHES = 5;
    /** One week, in milliseconds, before the prompt shows. */
    private static final long MIN_INTERVAL_MILLIS = 604800000L;

    private RateUsState() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Counts a start of the app; the first one also starts the waiting period. */
    public static void recordLaunch(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong(KEY_COUNT_START_TIME, 0L) == 0L) {
            editor.putLong(KEY_COUNT_START_TIME, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_COUNT, prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1);
        editor.commit();
    }

    /** True when the user neither rated nor declined, and enough launches and time have passed. */
    public static boolean shouldShowRateDialog(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean(KEY_RATED, false) || prefs.getBoolean(KEY_DECLINED, false)) {
            return false;
        }
        long startTime = prefs.getLong(KEY_COUNT_START_TIME, 0L);
        return prefs.getInt(KEY_LAUNCH_COUNT, 0) >= MIN_LAUNCHES && startTime > 0L
                && System.currentTimeMillis() - startTime >= MIN_INTERVAL_MILLIS;
    }

    public static void setRated(Context context) {
        prefs(context).edit().putBoolean(KEY_RATED, true).commit();
    }

    public static void setDeclined(Context context) {
        prefs(context).edit().putBoolean(KEY_DECLINED, true).commit();
    }

    /** Starts the counting again, so the prompt returns after the same launches and time. */
    public static void remindLater(Context context) {
        prefs(context).edit().putInt(KEY_LAUNCH_COUNT, 0).putLong(KEY_COUNT_START_TIME, System.currentTimeMillis()).commit();
    }
}
