package unnamed;

import android.content.Context;

/**
 * Whether the usage notification bar is on: the user setting Options shows as the windowshade
 * usage alert (AlertPreferences, id 403). While it is on, a click on the usage notification brings
 * up the prompt that explains how to manage that notification.
 */
public final class UsageNotificationSettings {

    private UsageNotificationSettings() {
    }

    public static boolean isNotificationBarEnabled(Context context) {
        return AlertPreferences.isEnabled(context, WindowshadeUsageFeature.getAlertItem().getId());
    }

    public static void setNotificationBarEnabled(Context context, boolean enabled) {
        AlertPreferences.setEnabled(context, WindowshadeUsageFeature.getAlertItem().getId(), enabled);
    }
}
