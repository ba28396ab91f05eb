package unnamed;

import android.app.NotificationManager;
import android.content.Context;

/** The app's notifications in the notification bar, by id. */
public final class NotificationStore {

    private NotificationStore() {
    }

    /** Takes the notification off the bar when cancel is set (a swiped one is already gone). */
    public static void dismissNotification(Context context, int notificationId, boolean cancel) {
        if (cancel) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        }
    }
}
