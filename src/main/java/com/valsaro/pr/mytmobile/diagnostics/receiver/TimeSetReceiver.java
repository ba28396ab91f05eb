/*
 * Forwards every broadcast it receives to the service as a time-set intent from
 * ServiceIntentFactory, ignoring the intent's contents.
 */
package com.valsaro.pr.mytmobile.diagnostics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.ServiceIntentFactory;

public class TimeSetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new ServiceIntentFactory(context).createTimeSetIntent());
    }
}
