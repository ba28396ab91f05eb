package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valsaro.pr.mytmobile.iqtoggle.intent.IntentExtras$Source;

/**
 * Launches, once and for a result, the opt-in screens the app shows on its first start, when the
 * app has them; the caller shows What's New when the result comes back.
 */
public final class StartupLauncher {
    private static final String OPT_IN_ACTIVITY = "com.valsaro.pr.mytmobile.iqtoggle.ui.IQToggleActivity";
    private static final String PREF_OPT_IN_LAUNCHED = "first_start_opt_in_launched";

    private StartupLauncher() {
    }

    /** Returns true when a screen was launched for {@code requestCode}. */
    public static boolean launchIfNeeded(Activity activity, int requestCode) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            if (prefs.getBoolean(PREF_OPT_IN_LAUNCHED, false)) {
                return false;
            }

            Intent intent = new Intent().setClassName(activity, OPT_IN_ACTIVITY);
            intent.putExtra("source", IntentExtras$Source.FIRST_BOOT.getSourceName());
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                return false;
            }

            prefs.edit().putBoolean(PREF_OPT_IN_LAUNCHED, true).commit();
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception ex) {
            DebugLog.logException(ex, StartupLauncher.class.getSimpleName() + ".launchIfNeeded(): Failed.");
        }
        return false;
    }
}
