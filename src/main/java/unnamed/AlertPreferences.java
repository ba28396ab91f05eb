package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores, per alert id, whether the user has the alert switched on (on unless switched off).
 */
public final class AlertPreferences {

    private static final String PREFS_NAME = "alert_preferences";

    private static final String KEY_ALERT_ENABLED = "alert_enabled_";

    private AlertPreferences() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isEnabled(Context context, int alertId) {
        return prefs(context).getBoolean(KEY_ALERT_ENABLED + alertId, true);
    }

    /**
     * Returns true when the stored value changed and was written.
     */
    public static boolean setEnabled(Context context, int alertId, boolean enabled) {
        if (isEnabled(context, alertId) == enabled) {
            return false;
        }
        return prefs(context).edit().putBoolean(KEY_ALERT_ENABLED + alertId, enabled).commit();
    }
}
