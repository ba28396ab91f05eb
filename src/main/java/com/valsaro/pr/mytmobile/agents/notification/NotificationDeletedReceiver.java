/*
 * Handles the broadcast sent when an alert notification is deleted: it marks that alert as
 * dismissed in the notification store and clears it from the alert notifications, using its id.
 */
package com.valsaro.pr.mytmobile.agents.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AlertNotifications;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.NotificationStore;

public class NotificationDeletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Any failure here, including a missing extras bundle, is logged and not rethrown.
            int alertId = intent.getExtras().getInt("alertId");

            NotificationStore.dismissNotification(context, alertId, true);
            AlertNotifications.clear(alertId);
        } catch (Exception e) {
            DebugLog.logException(e, NotificationDeletedReceiver.class.getSimpleName() + ".onReceive(): Failed.");
        }
    }

}
