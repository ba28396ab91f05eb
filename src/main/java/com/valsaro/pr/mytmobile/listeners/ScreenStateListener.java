package com.valsaro.pr.mytmobile.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.UserPresentListener;

/**
 * User's action listener. Note: handles events in separated static ArrayList.
 * 
 * 
 */
public class ScreenStateListener extends BroadcastReceiver {

    /**
     * Static list shared by all receiver instances; a listener stays registered until
     * removeListener is called.
     */
    private static ArrayList<UserPresentListener> listeners = new ArrayList<UserPresentListener>();

    /**
     * Notify listeners about UserPresent event
     */
    private void notifyUserPresent() {
        // Copying first lets a listener remove itself during onUserPresent without breaking the
        // loop.
        UserPresentListener[] listenerList = listeners.toArray(new UserPresentListener[0]);
        for (int i = 0; i < listenerList.length; i++) {
            listenerList[i].onUserPresent();
        }
    }

    /**
     * Add listeners
     * 
     * @param listener
     *            listener to add to array
     */
    public static void addListener(UserPresentListener listener) {
        if ((listener != null) && !listeners.contains(listener))
            listeners.add(listener);
    }

    /**
     * Remove listeners
     * 
     * @param listener
     *            listener to remove from array
     */
    public static void removeListener(UserPresentListener listener) {
        if (listener != null)
            listeners.remove(listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Only ACTION_USER_PRESENT is acted on; other or null actions are ignored.
            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                notifyUserPresent();
            }
        } catch (Exception e) {
            DebugLog.error(e, this.getClass().getSimpleName() + ".onReceive(): Failed.");
        }
    }
}
