package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/** Whether the What's New screen has been shown; it is shown on the first start only. */
public final class WhatsNewState {
    private static final String PREF_WHATS_NEW_SHOWN = "whats_new_shown";

    private WhatsNewState() {
    }

    public static boolean shouldShow(Context context) {
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_WHATS_NEW_SHOWN, false);
    }

    public static void markShown(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_WHATS_NEW_SHOWN, true).commit();
    }
}
