package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/** The app's notifications: a builder on its channel, and taking one off the bar by id. */
public final class NotificationStore {

    private NotificationStore() {
    }

    /** Takes the notification off the bar when cancel is set (a swiped one is already gone). */
    public static void dismissNotification(Context context, int notificationId, boolean cancel) {
        if (cancel) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        }
    }

    /** A builder for a notification of this channel, which is created (named by channelNameId) where Android has channels. */
    public static Notification.Builder builder(Context context, String channelId, int channelNameId) {
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(channelId, context.getString(channelNameId), NotificationManager.IMPORTANCE_DEFAULT));
            return new Notification.Builder(context, channelId);
        }
        return new Notification.Builder(context);
    }
}
