/*
 * Starts the service with the intent from buildSimChanged for every broadcast it receives, without
 * reading the broadcast's content.
 */
package com.valsaro.pr.mytmobile.wfc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.MetricIntentBuilder;

public class SimStateChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new MetricIntentBuilder(context).buildSimChanged());
    }
}
