/*
 * Keeps a single flag in a private preferences file named after PreferencesType.NOTIFICATION. The
 * scheduler and the suggestion notifier read it before acting.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.valsaro.pr.mytmobile.diagnostics.app.PreferencesType;

import java.util.Locale;

/**
 * Whether diagnostics notifications are on, kept in the diagnostics notification preferences.
 */
public class DiagnosticsSettings {

    private static final String KEY_NOTIFICATIONS_ENABLED = "diagnostics_notifications_enabled";

    private final SharedPreferences prefs;

    public DiagnosticsSettings(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(
                PreferencesType.NOTIFICATION.name().toLowerCase(Locale.US), Context.MODE_PRIVATE);
    }

    public boolean isEnabled() {
        // With nothing stored this is true, so notifications count as on.
        return prefs.getBoolean(KEY_NOTIFICATIONS_ENABLED, true);
    }

    public void setEnabled(boolean enabled) {
        // commit writes to disk before returning, so the choice is stored by the time the call
        // ends.
        prefs.edit().putBoolean(KEY_NOTIFICATIONS_ENABLED, enabled).commit();
    }
}
