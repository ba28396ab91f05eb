/*
 * Schedules and cancels a single alarm that starts ActionsIntentService with the SERVER_POST
 * action. Both schedule and cancel build the same PendingIntent: same service, same action and
 * request code 0. Android therefore treats them as one alarm, so a new schedule replaces the
 * pending one and cancel removes it. The class holds no state, so each instance from get behaves
 * the same.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valsaro.pr.mytmobile.iqtoggle.services.ActionsIntentService;

/** Keeps one alarm that starts the statistics upload (ActionsIntentService, SERVER_POST) again later. */
public class IqSendScheduler {
    public static final String ACTION_SERVER_POST = "com.carrieriq.tmobile.IQToggle.action.SERVER_POST";

    private IqSendScheduler() {
    }

    public static IqSendScheduler get(Context context) {
        // The context is not used, and each call returns a new instance.
        return new IqSendScheduler();
    }

    private static PendingIntent operation(Context context) {
        Intent intent = new Intent(context, ActionsIntentService.class).setAction(ACTION_SERVER_POST);
        // FLAG_UPDATE_CURRENT reuses the PendingIntent that matches this service, action and
        // request code, so scheduling twice keeps only one alarm.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Sets (or moves) the retry alarm to {@code intervalMillis} from now. */
    public void schedule(Context context, long intervalMillis) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC counts in wall-clock time and does not wake the device; the upload starts when the
        // device is next awake after the time. For example, an interval of 3,600,000 ms fires
        // about one hour from now.
        am.set(AlarmManager.RTC, System.currentTimeMillis() + intervalMillis, operation(context));
    }

    public void cancel(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(operation(context));
    }
}
