/*
 * On any broadcast it receives, starts the service with a system-startup intent from
 * ServiceIntentFactory; the incoming intent's action is not checked.
 */
package com.valsaro.pr.mytmobile.diagnostics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.ServiceIntentFactory;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new ServiceIntentFactory(context).createSystemStartupIntent();

        context.startService(serviceIntent);
    }

}
