/*
 * Re-arms the pending upload after the device starts. When the statistics store still holds rows,
 * it schedules the send again using the stored retry interval; otherwise it does nothing.
 */
package com.valsaro.pr.mytmobile.iqtoggle.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.IqPreferences;
import unnamed.IqSendScheduler;
import unnamed.StatisticsStore;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        StatisticsStore store = StatisticsStore.get(context);

        // A count of zero means there is nothing to post, so no schedule is set.
        if (store.count() > 0) {
            IqSendScheduler scheduler = IqSendScheduler.get(context);
            IqPreferences prefs = IqPreferences.get(context);

            scheduler.schedule(context, prefs.getRetryInterval());
        }
    }
}
