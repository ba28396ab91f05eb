package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.pr.mytmobile.diagnostics.app.PreferencesType;

import java.util.Locale;

/**
 * Whether calls to customer care are watched, so a call to care runs the diagnostics; kept in the
 * diagnostics core preferences, on until switched off.
 */
public final class CallMonitoring {
    private static final String KEY_ENABLED = "call_monitoring_enabled";

    private CallMonitoring() {
    }

    public static boolean isEnabled() {
        return prefs().getBoolean(KEY_ENABLED, true);
    }

    private static SharedPreferences prefs() {
        return AccessApplication.getAppContext().getSharedPreferences(
                PreferencesType.CORE.name().toLowerCase(Locale.US), Context.MODE_PRIVATE);
    }
}
