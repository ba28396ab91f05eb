package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether a click on the usage notification in the notification bar still brings up the prompt
 * that explains how to manage that notification.
 */
public final class UsageNotificationSettings {
    private static final String PREF_NOTIFICATION_BAR_PROMPT_ENABLED = "usage_notification_bar_prompt_enabled";

    private UsageNotificationSettings() {
    }

    public static boolean isNotificationBarEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_NOTIFICATION_BAR_PROMPT_ENABLED, true);
    }

    public static void setNotificationBarEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_NOTIFICATION_BAR_PROMPT_ENABLED, enabled).commit();
    }
}
