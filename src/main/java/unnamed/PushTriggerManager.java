/*
 * Parses a pushed trigger as JSON. When its Trigger field is "Y", it raises the FeatureListenerLd
 * alert and, unless ATMO_Notify is "Badge", posts a notification that reopens the main activity.
 * clear() resets that alert, and the singleton keeps no state of its own.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.pr.mytmobile.MyTMobileActivity;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.selfhelp.R;

import org.json.JSONObject;

/**
 * The pushed triggers: a binary SMS trigger ({"id", "Trigger": "Y", "ATMO_Notify", ...}) raises the
 * notification alert that waits on the Notifications tab; one that asks for more than a badge also
 * posts a notification that opens that tab. Clearing it (the push notification's browser entry)
 * clears the alert.
 */
public final class PushTriggerManager implements BinarySmsTriggerListener {

    private static final int NOTIFICATION_ID = 400100;

    private static final PushTriggerManager INSTANCE = new PushTriggerManager();

    private PushTriggerManager() {
    }

    public static PushTriggerManager getInstance() {
        return INSTANCE;
    }

    public void clear() {
        FeatureListenerLd.getInstance().clearAlert();
    }

    /**
     * Returns false for malformed JSON, a Trigger value other than "Y", or any failure, so the
     * caller can tell whether the trigger was taken.
     */
    @Override
    public boolean onTriggerReceived(String trigger) {
        try {
            JSONObject data = new JSONObject(trigger);
            // optString gives an empty string for a missing field, so a trigger without it is
            // refused instead of throwing.
            if (!"Y".equals(data.optString("Trigger"))) {
                return false;
            }
            FeatureListenerLd.getInstance().setAlert(true);
            // The alert is set first, so a badge-only trigger, or one whose notification fails,
            // still leaves the alert raised. A missing ATMO_Notify is not "Badge", so it notifies.
            if (!"Badge".equals(data.optString("ATMO_Notify"))) {
                notify(AccessApplication.getAppContext(), data.optString("id"));
            }
            return true;
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onTriggerReceived(): Failed.");
            return false;
        }
    }

    private void notify(Context context, String triggerId) {
        // NEW_TASK is needed because the context is the application's. CLEAR_TOP with SINGLE_TOP
        // brings an existing main activity forward instead of stacking a new one.
        Intent intent = new Intent(context, MyTMobileActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("source_key", "trigger_alert_src").putExtra("trigger_id", triggerId)
                .putExtra("alertId", NOTIFICATION_ID);
        // The request code equals the notify id, so a new trigger replaces the previous
        // notification, and FLAG_UPDATE_CURRENT carries the new trigger_id into the pending
        // intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = NotificationStore.builder(context, "push_triggers", R.string.tab_title_notifications);
        builder.setSmallIcon(R.drawable.ats_alert_icon).setContentTitle(context.getString(R.string.tab_title_notifications))
                .setContentText(context.getString(R.string.push_trigger_text)).setContentIntent(contentIntent).setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
