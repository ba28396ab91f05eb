/*
 * Runs, by a repeating alarm, a batch of background work: app initialization, a call-log scan,
 * manifest and employee-status requests, a Wi-Fi Calling check and the metrics upload. The upload
 * goes through Metrics.uploadData with this service as the callback. onHandleIntent then polls
 * until onDataRequestFinished reports the result, which keeps the service alive while the request
 * is running. A separate static check records a metric and posts a notification when battery
 * health is bad.
 */
package com.valsaro.selfhelp.data.metrics;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valsaro.selfhelp.AppStartup;
import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.help.HelpActivity;
import com.valsaro.selfhelp.myaccount.upsell.CallLogScanner;
import com.valsaro.selfhelp.myaccount.wificalling.WiFiCallingCheck;
import com.valsaro.selfhelp.utils.BatteryUtils;
import com.valsaro.selfhelp.utils.Utils;

public class UploadService extends IntentService implements DataRequest.DataRequestCallback {

    public UploadService() {
        super(UploadService.class.getSimpleName());
    }

    /**
     * Written by onDataRequestFinished or right after uploadData, and read by the polling loop;
     * volatile makes that write visible to the loop.
     */
    private volatile boolean mCallbacksComplete;

    @Override
    protected void onHandleIntent(Intent intent) {
        // Reset for each intent, because one instance can handle several intents in turn.
        mCallbacksComplete = false;

        //important --ensure the app is initialized here
        AppStartup.initializeViaService(this);

        if (!CallLogScanner.isUpsellIntertionalNumberFound()) {
            CallLogScanner.findIntNumberinCalllogs();
        }

        DataManager.requestDownloadManifest(); //download the manifest
        DataManager.requestEmployeeStatusData(null);
        // True means nothing was sent, either because no metrics were loaded or because an upload
        // is already in progress, so no callback will come and the loop must not wait.
        if (Metrics.uploadData(this)) {
            mCallbacksComplete = true;
        }

        //Wi-Fi Calling checks
        final WiFiCallingCheck wfcc = new WiFiCallingCheck();
        wfcc.check();

        //wait for our callbacks to complete
        while (!mCallbacksComplete) {
            // Checks every 5 seconds whether the upload callback has arrived, keeping the worker
            // thread busy until then.
            Utils.sleep(5 * 1000L); //5 seconds
        }
    }

    @Override
    public void onDataRequestFinished(DataObject.DataObjectType dt, DataObject result, DataException ex) {
        // A null ex deletes the saved file. Either way the uploading flag is cleared and, if
        // metrics were queued meanwhile, SaveService is started, since saving is skipped during an
        // upload.
        Metrics.onUploadFinished(ex); //inform Metrics that the upload is finished
        mCallbacksComplete = true; //inform the service that it can stop running
    }

    /**
     * Acts only when support alerts are enabled and the battery health is bad. It records an
     * AUTOMATED_TS metric and posts a notification that opens HelpActivity and clears itself when
     * tapped. Any exception is ignored.
     */
    public static void batteryHealthNotificationCheck (Context context){
        try {
            if (MyAccountPersistence.isSupportAlertsEnabled()) {
                BatteryUtils.BatteryDetails batt = BatteryUtils.getBatteryDetails();
                if (batt.isHealthBad()){ 
                    Metrics.addTransactionMetric(Metrics.AUTOMATED_TS, Metrics.ATS_BATTERY_ISSUE, Metrics.ATS_BATTERY_HEALTH, batt.getHealthAsMetricString());
                    CharSequence probmess = context.getText(R.string.ats_battery_problem_notification_title);
                    CharSequence texts = context.getText(R.string.ats_battery_problem_notification_content);
                    long when = System.currentTimeMillis();
                    int icon = R.drawable.ats_reboot_notification; 
                    Notification n = new Notification(icon, probmess, when);
                    n.flags |= Notification.FLAG_AUTO_CANCEL;
                    Intent notificationIntent = new Intent(context, HelpActivity.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent contentIntent = PendingIntent.getActivity(context,
                            0, notificationIntent, 0); 

                    n.setLatestEventInfo(context, probmess, texts, contentIntent);
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // A fixed ID means a later bad-health check replaces this notification instead
                    // of adding a second one.
                    notificationManager.notify(400011, n); 
                }
            }
        } catch (Exception ignorable) {
        }
    } 
    
    /**
     * Schedules the UploadService to first run in 5 minutes and then at the configured repeating interval
     */
    public static void scheduleRepeatingUploadService() {
        Context context = MyAccountApplication.getContext();
        Intent intentToFire = new Intent(context, UploadService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intentToFire, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // first run 5 minutes from now
        long triggerAtMillis = System.currentTimeMillis() + (5 * 60 * 1000L);

        long upLoadFrequency = MyAccountPersistence.getMetricsUploadFrequency();

        // RTC does not wake a sleeping device. Calling this again replaces the earlier alarm,
        // because the PendingIntent matches.
        alarmManager.setRepeating(AlarmManager.RTC, triggerAtMillis, upLoadFrequency, pendingIntent);
    }
}
