/*
 * Answers any received broadcast by reading the current state. When a SIM is present, the operator
 * is supported and the state reports it needs saving, it applies that state's flags. The intent
 * itself is never inspected.
 */
package com.valsaro.pr.mytmobile.iqtoggle.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.IqEligibility;
import unnamed.IqState;
import unnamed.IqStatePersistence;
import unnamed.IqStateReader;

public class QueryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // only act when a SIM is present and the operator is supported
        if (!IqEligibility.hasSim(context))
            return;

        if (!IqEligibility.isOperatorSupported(context))
            return;

        IqState carrierIqState = IqStateReader.read(context);

        // Nothing is written unless the read state asks for a save.
        if (!carrierIqState.needsSave()) return;
        IqStatePersistence.applyCarrierIqFlags(context, carrierIqState);
    }
}
