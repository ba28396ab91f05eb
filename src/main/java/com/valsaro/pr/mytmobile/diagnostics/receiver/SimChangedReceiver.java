/*
 * Starts the service with a SIM-loaded intent when a SIM state broadcast reports LOADED, logging
 * every state it receives.
 */
package com.valsaro.pr.mytmobile.diagnostics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import unnamed.ServiceIntentFactory;

public class SimChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // The state comes from the "ss" extra; any other state, or a missing extra, starts
        // nothing.
        String state = extras.getString("ss");
        DebugLog.debug("SIM_STATE_CHANGED has been got, sim state key: " + state);
        if ("LOADED".equals(state)) {
            context.startService(new ServiceIntentFactory(context).createSimLoadedIntent());
        }
    }
}
