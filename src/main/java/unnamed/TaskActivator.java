package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.pr.mytmobile.agents.periodic.scheduler.PeriodicTaskScheduler;

/** Switches a periodic task on: registers it with the scheduler and, for an alert, tells it of SIM card changes. */
public final class TaskActivator {
    private TaskActivator() {
    }

    public static void activate(final PeriodicTask task) {
        PeriodicTaskScheduler.addTask(task);
        if (task instanceof BaseAlert) {
            AccessApplication.getAppContext().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ((BaseAlert) task).onSimStateChanged();
                }
            }, new IntentFilter("android.intent.action.SIM_STATE_CHANGED"));
        }
    }
}
