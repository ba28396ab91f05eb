package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Handles the notification that opened the main screen: removes it from the notification bar
 * (its id travels in the "alertId" extra).
 */
public class NotificationHandler {
    private final Activity activity;

    public NotificationHandler(Activity activity) {
        this.activity = activity;
    }

    public void handle() {
        try {
            int alertId = activity.getIntent().getIntExtra("alertId", -1);
            if (alertId != -1) {
                NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(alertId);
            }
        } catch (Exception ex) {
            DebugLog.logException(ex, getClass().getSimpleName() + ".handle(): Failed.");
        }
    }
}
