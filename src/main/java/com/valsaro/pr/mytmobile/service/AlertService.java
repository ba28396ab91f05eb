/*
 * Runs the three device alerts on a timer and turns their state into notifications. onCreate
 * registers the service as an observer of the three feature listeners and subscribes it to
 * connectivity broadcasts. onStartCommand starts an hourly check loop on the handler. Each check
 * computes whether its condition holds and the user has the alert switched on, then passes that
 * boolean to its listener's setAlert. onAlertStateChanged receives changes from the observed
 * listeners and maps each one to post or cancel that alert's notification. onDestroy undoes the
 * setup from onCreate.
 */
package com.valsaro.pr.mytmobile.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.valsaro.pr.mytmobile.MyTMobileActivity;
import com.valsaro.pr.mytmobile.agents.notification.NotificationDeletedReceiver;
import com.valsaro.pr.mytmobile.data.ApplicationConfig;
import com.valsaro.pr.mytmobile.data.SubscriberData;
import com.valsaro.selfhelp.R;

import unnamed.AlertPreferences;
import unnamed.ApplicationConfigLoader;
import unnamed.DataPlanFeature;
import unnamed.DeviceInfo2;
import unnamed.DeviceRestartFeature;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.FeatureChange;
import unnamed.FeatureListenerKg;
import unnamed.FeatureListenerKp;
import unnamed.FeatureListenerLb;
import unnamed.FeatureObservable;
import unnamed.FeatureObserver;
import unnamed.MobileDataFeature;
import unnamed.NotificationStore;
import unnamed.SubscriberDataStore;

/**
 * Long-running service behind the device alerts: it checks the device restart, data plan and
 * mobile data conditions (hourly, and on every connectivity change), raises or clears each alert
 * the user has switched on, and posts a notification for a raised alert that opens its screen.
 */
public class AlertService extends Service implements FeatureObserver {
    /** The alerts are checked once an hour. */
    private static final long CHECK_INTERVAL_MILLIS = 3600000L;

    /**
     * The notification channel id, passed to NotificationStore.builder for every alert
     * notification.
     */
    private static final String CHANNEL_ID = "device_alerts";

    private Handler handler;
    /**
     * Each run checks all alerts and then re-posts itself, so one start gives a check right away
     * and then one every hour.
     */
    private final Runnable periodicCheck = new Runnable() {
        @Override
        public void run() {
            checkAlerts();
            handler.postDelayed(this, CHECK_INTERVAL_MILLIS);
        }
    };
    /**
     * A connectivity change rechecks only the mobile data alert, not the restart or data plan
     * alerts.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkMobileDataAlert();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A Handler created here is tied to the main looper, so the periodic checks run on the
            // main thread.
            handler = new Handler();
            FeatureListenerLb.getInstance().addObserver(this);
            FeatureListenerKp.getInstance().addObserver(this);
            FeatureListenerKg.getInstance().addObserver(this);
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception ex) {
            DebugLog.logException(ex, getClass().getSimpleName() + ".onCreate(): Failed.");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing any pending run first means repeated start commands restart a single loop
        // instead of adding another hourly one.
        handler.removeCallbacks(periodicCheck);
        handler.post(periodicCheck);
        // START_STICKY makes the system recreate the service after it is killed, which starts the
        // loop again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            // The pending check is removed before anything is unregistered, so no check runs after
            // the service is destroyed.
            handler.removeCallbacks(periodicCheck);
            unregisterReceiver(connectivityReceiver);
            FeatureListenerLb.getInstance().removeObserver(this);
            FeatureListenerKp.getInstance().removeObserver(this);
            FeatureListenerKg.getInstance().removeObserver(this);
        } catch (Exception ex) {
            DebugLog.logException(ex, getClass().getSimpleName() + ".onDestroy(): Failed.");
        }
        super.onDestroy();
    }

    private void checkAlerts() {
        checkRestartAlert();
        checkDataPlanAlert();
        checkMobileDataAlert();
    }

    /** Raised when the device has been up for the configured restart timeframe (in hours) or longer. */
    private void checkRestartAlert() {
        try {
            ApplicationConfig config = ApplicationConfigLoader.getConfig();
            // Without a loaded config, a default ApplicationConfig built from nulls and 0 supplies
            // the timeframe.
            float timeframeHours = (config != null ? config : new ApplicationConfig(null, null, 0L)).getRestartTimeframe();
            // elapsedRealtime is the time since boot in milliseconds, including deep sleep. For
            // example, a 24 hour timeframe gives 24 × 3600000 = 86400000 ms, so the alert is due
            // once the device has been up for a full day.
            boolean overdue = SystemClock.elapsedRealtime() >= (long) (timeframeHours * 3600000.0F);
            FeatureListenerLb.getInstance().setAlert(AlertPreferences.isEnabled(this, DeviceRestartFeature.getAlertItem().getId()) && overdue);
        } catch (Exception ex) {
            DebugLog.logException(ex, getClass().getSimpleName() + ".checkRestartAlert(): Failed.");
        }
    }

    /** Raised when the last data plan check found no valid data plan. */
    private void checkDataPlanAlert() {
        try {
            SubscriberData data = SubscriberDataStore.getCachedSubscriberData();
            // Null data, or a last check time of 0 (no check yet), never raises the alert.
            boolean invalidPlan = data != null && data.getLastCheckTime() != 0 && !data.isValidDataPlan();
            FeatureListenerKp.getInstance().setAlert(AlertPreferences.isEnabled(this, DataPlanFeature.getAlertItem().getId()) && invalidPlan);
        } catch (Exception ex) {
            DebugLog.logException(ex, getClass().getSimpleName() + ".checkDataPlanAlert(): Failed.");
        }
    }

    /** Raised while mobile data is switched off in the device's settings. */
    private void checkMobileDataAlert() {
        try {
            boolean dataOff = !DeviceInfo2.isMobileDataEnabled();
            FeatureListenerKg.getInstance().setAlert(AlertPreferences.isEnabled(this, MobileDataFeature.getAlertItem().getId()) && dataOff);
        } catch (Exception ex) {
            DebugLog.logException(ex, getClass().getSimpleName() + ".checkMobileDataAlert(): Failed.");
        }
    }

    @Override
    public void onAlertStateChanged(FeatureChange change) {
        // Sources are matched by identity against the three listener singletons; a change from any
        // other source is ignored.
        FeatureObservable source = change.getSource();
        if (source == FeatureListenerLb.getInstance()) {
            updateNotification(DeviceRestartFeature.getAlertItem().getId(), change.isEnabled(), "restart_alert_src",
                    R.string.alert_restart_title, R.string.alert_restart_text);
        } else if (source == FeatureListenerKp.getInstance()) {
            updateNotification(DataPlanFeature.getAlertItem().getId(), change.isEnabled(), "data_plan_check_alert_src",
                    R.string.alert_data_plan_title, R.string.alert_data_plan_text);
        } else if (source == FeatureListenerKg.getInstance()) {
            updateNotification(MobileDataFeature.getAlertItem().getId(), change.isEnabled(), "mobile_network_alert_src",
                    R.string.alert_mobile_network_title, R.string.alert_mobile_network_text);
        }
    }

    /**
     * Posts the alert's notification, or removes it when the alert is cleared. A tap opens the main
     * screen on the device support tab with the alert's source.
     */
    private void updateNotification(int alertId, boolean raised, String source, int titleId, int textId) {
        try {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The alert id is the notification id, so clearing an alert cancels exactly the
            // notification that notify posted for it.
            if (!raised) {
                manager.cancel(alertId);
                return;
            }

            Intent intent = new Intent(this, MyTMobileActivity.class);
            // A service context needs NEW_TASK to start an activity. CLEAR_TOP with SINGLE_TOP
            // reuses a running MyTMobileActivity instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("active_tab_number_key", 4);
            intent.putExtra("source_key", source);
            intent.putExtra("alertId", alertId);
            // The alert id is used as the request code, so each alert keeps its own PendingIntent,
            // and UPDATE_CURRENT refreshes its extras. FLAG_IMMUTABLE is added only from API 23
            // on.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= 23) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent contentIntent = PendingIntent.getActivity(this, alertId, intent, flags);
            // The delete intent tells NotificationDeletedReceiver which alert's notification the
            // user swiped away.
            Intent deleted = new Intent(this, NotificationDeletedReceiver.class).putExtra("alertId", alertId);

            Notification.Builder builder = NotificationStore.builder(this, CHANNEL_ID, R.string.tab_title_device_support);
            // Auto-cancel removes the notification when it is tapped.
            builder.setSmallIcon(R.drawable.ats_alert_icon)
                    .setContentTitle(getString(titleId))
                    .setContentText(getString(textId))
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(PendingIntent.getBroadcast(this, alertId, deleted, flags))
                    .setAutoCancel(true);
            // Posting again with the same alert id replaces that alert's notification instead of
            // adding a second one.
            manager.notify(alertId, builder.build());
        } catch (Exception ex) {
            DebugLog.logException(ex, getClass().getSimpleName() + ".updateNotification(): Failed.");
        }
    }
}
