/*
 * Broadcast receiver that, when usage monitoring is enabled, loads initial usage data and then
 * broadcasts the widget usage-update action. Any exception is logged and swallowed.
 */
package com.valsaro.pr.mytmobile.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valsaro.pr.mytmobile.widget.BaseWidget;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.UsageDataLoader;
import unnamed.UsageSettings;

/**
 * Receiver for application's package changes.
 * 
 */
public class PackageChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (UsageSettings.isUsageMonitoringEnabled()) {
                UsageDataLoader.loadInitialUsageData();
                // Sent after the load call returns, and only when monitoring is enabled; otherwise
                // nothing is loaded or broadcast.
                Intent widgetIntent = new Intent(BaseWidget.usageDataUpdateAction);
                context.sendBroadcast(widgetIntent);
            }
        } catch (Exception e) {
            // Catching here keeps any failure from escaping onReceive; the error is only logged.
            DebugLog.error(e, this.getClass().getSimpleName() + ".onReceive(): Failed.");
        }
    }
}
