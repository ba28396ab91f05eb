/*
 * Forwards a metric broadcast to a service when the WFC status is enabled and the intent passes
 * validation, building the service intent from the broadcast's extras. Otherwise it only logs, and
 * only when the status is sleeping.
 */
package com.valsaro.pr.mytmobile.wfc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valsaro.pr.mytmobile.secureconnection.DebugLog;

import unnamed.MetricIntentBuilder;
import unnamed.MetricIntentValidator;
import unnamed.WfcManager;
import unnamed.WfcStatus;

public class MetricsReceiver extends BroadcastReceiver {

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        WfcStatus wfcStatus = WfcManager.getInstance(context).getStatus();
        if (wfcStatus.isEnabled() && MetricIntentValidator.isValid(intent)) {
            context.startService(new MetricIntentBuilder(context).build(intent.getExtras()));
        } else if (wfcStatus.isSleeping()) {
            DebugLog.i("WFC is sleeping, metric ignored");
        }
    }
}
