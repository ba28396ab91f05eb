/*
 * Reacts to a broadcast carrying the current collection setting. It checks the action, the
 * "Enable" extra, the SIM and the operator, then resolves the new state. Only if that state
 * differs from the saved one does it publish it to listeners, save it, refresh, apply the flags
 * and upload it.
 */
package com.valsaro.pr.mytmobile.iqtoggle.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import unnamed.IqEligibility;
import unnamed.IqState;
import unnamed.IqStateNotifier;
import unnamed.IqStatePersistence;
import unnamed.IqStateUploader;

public class CarrierIQReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        if (!intent.getAction().equals("com.carrieriq.tmobile.ENABLECURRENTSTATUS"))
            return;
        if (!intent.hasExtra("Enable"))
            return;
        // only act when a SIM is present and the operator is supported
        if (!IqEligibility.hasSim(context)) return;
        if (!IqEligibility.isOperatorSupported(context)) return;

        IqState state = IqEligibility.resolveState(context, IqState.fromIntent(intent));
        // Returning here when nothing changed keeps a repeated broadcast from notifying listeners,
        // rewriting storage or uploading the same state again.
        if (!IqEligibility.isStateChanged(context, state)) {
            return;
        }
        // Listeners, such as an open IQToggleActivity, are told first. Saving, refreshing and
        // applying the flags follow in that order, and the upload comes last.
        IqStateNotifier.get(context).publish(state);
        IqStatePersistence.saveCarrierIqState(context, state);
        IqStatePersistence.refreshCarrierIq(context);
        IqStatePersistence.applyCarrierIqFlags(context, state);

        new IqStateUploader(state).upload();
        DebugLog.debug("new CIQ state is saved: diagnostics is enabled: " + Boolean.toString(state.isDiagnostics()));
    }
}
