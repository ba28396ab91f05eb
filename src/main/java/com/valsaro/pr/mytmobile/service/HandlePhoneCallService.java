/*
 * Reacts to phone state broadcasts delivered as intents, handled on the IntentService worker
 * thread. An idle state triggers waitForStableState, which polls CallStateProvider; if the settled
 * state carries a non-empty number, it is handed to a StateRunnable on the main thread. Non-idle
 * states are ignored.
 */
package com.valsaro.pr.mytmobile.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import unnamed.CallState;
import unnamed.CallStateProvider;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.StateRunnable;

public class HandlePhoneCallService extends IntentService {

    public HandlePhoneCallService() {
        super(HandlePhoneCallService.class.getSimpleName());
    }

    /* Polls the call state up to 3 times, 500 ms apart, until it differs from
     * the initial one; then posts the resulting state to the main thread
     */
    private void waitForStableState() throws InterruptedException {
        CallState state1 = CallStateProvider.getCallState(this);
        int iterationNum = 0;
        CallState state2;
        while (true) {
            state2 = CallStateProvider.getCallState(this);
            // && binds tighter than ||, so polling stops when both states exist and differ, or
            // when the first read was null and a later one is not.
            if (state1 != null && state2 != null && state2.getState() != state1.getState() || state1 == null && state2 != null) {
                break;
            }
            // Three unchanged reads, with two 500 ms sleeps between them (about one second), fall
            // back to the initial state.
            if (++iterationNum >= 3) {
                state2 = state1;
                break;
            }
            Thread.sleep(500L);
        }

        if (state2 != null && state2.getNumber() != null && state2.getNumber().length() > 0) {
            new Handler(Looper.getMainLooper()).post(new StateRunnable(this, state2));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Missing extras or a missing state throw, and the broad catch logs them.
            String state = (String) intent.getExtras().get(TelephonyManager.EXTRA_STATE);
            if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
                waitForStableState();
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onReceive() Failed.");
        }
    }
}
