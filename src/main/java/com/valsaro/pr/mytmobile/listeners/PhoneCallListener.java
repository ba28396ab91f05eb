package com.valsaro.pr.mytmobile.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valsaro.pr.mytmobile.service.HandlePhoneCallService;

import java.util.ArrayList;

import unnamed.PhoneCallStateListener;

/**
 * Broadcast receiver for phone calls.
 * 
 */
public class PhoneCallListener extends BroadcastReceiver {

    private static ArrayList<PhoneCallStateListener> listeners = new ArrayList<PhoneCallStateListener>();

    /**
     * Notify listeners
     * 
     * @param status
     *            status of phone call
     * @param number
     *            number of phone call
     */
    public static void notifyListeners(int status, String number) {

        // dispatch to ALL listeners
        PhoneCallStateListener[] listenerList = listeners.toArray(new PhoneCallStateListener[0]);
        // Loops over a copy, so a listener that adds listeners does not disturb this pass.
        for (int i = 0; i < listenerList.length; i++) {
            listenerList[i].onPhoneCallState(status, number);
        }
    }

    public static void addListener(PhoneCallStateListener listener) {
        if ((listener != null) && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Passes the call extras on to HandlePhoneCallService.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Without extras nothing is forwarded and the service is not started.
        if (bundle != null) {
            // The work goes to a service so it runs outside the receiver's short onReceive window.
            Intent inten = new Intent(context, HandlePhoneCallService.class);
            inten.putExtras(bundle);
            context.startService(inten);
        }
    }
}
