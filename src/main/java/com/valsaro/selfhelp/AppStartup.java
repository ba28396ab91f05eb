/*
 * Runs startup work from four entry points: the first tab activity, the app tray icon, a service,
 * and boot completion. Each entry point loads device configuration, then some combination of
 * recording an upgrade metric, stamping the first-run time and scheduling alarms. Each alert
 * initializer builds a broadcast PendingIntent for a fixed action and registers it with
 * AlarmManager on the wall clock. Most of them start two minutes out and repeat at an interval
 * read from persisted settings. A static flag makes tab initialization run once per process.
 * checkSurvey decides from persisted timestamps and survey flags whether a survey should be
 * offered.
 */
package com.valsaro.selfhelp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.valsaro.selfhelp.data.medio.MedioOffersService;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.metrics.UploadService;
import com.valsaro.selfhelp.data.model.PaymentAlertData;
import com.valsaro.selfhelp.data.model.UpsellIDCAlertData;
import com.valsaro.selfhelp.data.model.UpsellIDCMMAlertData;
import com.valsaro.selfhelp.data.model.UsageDataAlertData;
import com.valsaro.selfhelp.data.model.UsageMessagesAlertData;
import com.valsaro.selfhelp.data.model.UsageMinutesAlertData;
import com.valsaro.selfhelp.myaccount.upsell.CallLogScanner;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.view.BaseActivity;
import com.valsaro.selfhelp.welcome.WelcomeDialogActivity;

import java.util.Calendar;

public class AppStartup {
    /**
     * Delay before the first firing of most alerts: 2 × 60 × 1000 = 120000 ms.
     */
    private static final long ALARM_TRIGGER_TIME = 2 * 60 * 1000; // 2 minutes
    private static boolean sAlreadySetDebugAPN = false;
    /**
     * Set on the first call to initializeViaTabs so later calls in the same process do nothing;
     * being static, it is reset only when the process restarts.
     */
    private static boolean sAlreadyInitializedViaTabs = false;

    /**
     * Runs once per process from an activity. It loads config and records upgrades. On a first run
     * it also schedules every alert alarm and repeating service, then stores the current version
     * code.
     */
    public static void initializeViaTabs(Activity activity) {
        if (!sAlreadyInitializedViaTabs) {
            sAlreadyInitializedViaTabs = true;
            DeviceConfig.load();
            recordUpgradedMetric(activity);
            setFirstTimeRanTimestamp();
            int versionCode = Utils.getApplicationVersion(activity, true);
            int lastVersionCode = MyAccountPersistence.getLastVersionCode();
            // A stored code of 0 with the getting-started flag set is treated as version 500, so
            // that install is not handled as a first run and skips the alarm scheduling below.
            if (lastVersionCode == 0 && MyAccountPersistence.getGettingStarted()) {
                lastVersionCode = 500;
            }

            // Only a stored code of 0 reaches this branch, so alarms and repeating services are
            // scheduled here just on a first run.
            if (0 == lastVersionCode) {
                // First run: set up alarms and repeating services
                setupAlarmforAllAlerts();
                UploadService.scheduleRepeatingUploadService();
                MedioOffersService.scheduleRepeatingService();
                MyAccountPersistence.setLastVersionCode(versionCode);
            } else {
                // A changed version code is stored without rescheduling any alarms or services.
                if (versionCode != lastVersionCode) {
                    // Upgrade from lastVersionCode to versionCode
                    MyAccountPersistence.setLastVersionCode(versionCode);
                }
            }

            // Set the last start time
            Calendar cal = Calendar.getInstance();
            // Written on every first call per process, whether or not the version changed.
            MyAccountPersistence.setMyAccountLastStartTime(cal.getTimeInMillis());
        }
    }

    /**
     * Clears BaseActivity.SHOWN_POPUPS and logs a metric for a Spanish locale. It also starts a
     * background call-log scan unless isUpsellIntertionalNumberFound already reports true.
     */
    public static void initializeViaAppTrayIcon(Context context) {
        BaseActivity.SHOWN_POPUPS = false;
        DeviceConfig.load();

        if (Utils.isLanguageSpanish())
        {
            Metrics.addTransactionMetric("SUS");
        }

        // The scan runs in an AsyncTask so reading call logs stays off the calling thread; nothing
        // waits for it to finish.
        if (!CallLogScanner.isUpsellIntertionalNumberFound()) {
            (new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    CallLogScanner.findIntNumberinCalllogs();
                    return null;
                }
            }).execute();
        }

        setupDebugAPN();
    }

    /**
     * Unlike the boot path, this schedules no alarms or services; it only loads config and updates
     * the version and first-run records.
     */
    public static void initializeViaService(Context context) {

        DeviceConfig.load();
        recordUpgradedMetric(context);
        setFirstTimeRanTimestamp();
        setupDebugAPN();
    }

    /**
     * Alarms registered with AlarmManager do not survive a reboot, so after boot every alert alarm
     * and repeating service is scheduled again, the last login timestamp is zeroed, and the
     * welcome notification is scheduled.
     */
    public static void initializeViaBootCompletedReceiver(Context context) {

        DeviceConfig.load();

        setupAlarmforAllAlerts();
        recordUpgradedMetric(context);
        setFirstTimeRanTimestamp();
        setupDebugAPN();

        // Reset last login timestamp
        MyAccountPersistence.setLastLoginTimestamp(0);

        // Reinit the metrics upload service
        UploadService.scheduleRepeatingUploadService();

        MedioOffersService.scheduleRepeatingService();

        // Schedule the welcome notification
        WelcomeDialogActivity.scheduleWelcomeNotification(context);
    }

    /**
     * Compares the installed version with the stored upgrade code, a separate key from the one
     * initializeViaTabs uses, and logs APP_UPGRADED with old and new codes when they differ.
     * Example: stored 0 with getting-started set becomes 500, so running version 510 logs 500 to
     * 510 and stores 510. With stored 0 and the flag unset, 0 is logged as the old version.
     */
    private static void recordUpgradedMetric(Context ctx) {
        int versionCode = Utils.getApplicationVersion(ctx, true);
        int lastVersionCode = MyAccountPersistence.getUpgradeVersionCode();
        if (lastVersionCode == 0 && MyAccountPersistence.getGettingStarted()) {
            lastVersionCode = 500;
        }
        if (versionCode != lastVersionCode) {
            // Save the current version for subsequent compares to see if we
            // upgraded from a different version
            MyAccountPersistence.setUpgradeVersionCode(versionCode);
            Metrics.addTransactionMetric("APP_UPGRADED",
                    lastVersionCode + "", "Version", versionCode + "");
        }
    }

    private static void setupDebugAPN() {
    }

    /**
     * Alerts that read device configuration are scheduled only when it loaded; the upsell and
     * reboot alarms are scheduled regardless.
     */
    private static void setupAlarmforAllAlerts() {

        // Device config loaded correctly, safe to init the alerts which rely on it
        if (DeviceConfig.isConfigurationLoaded()) {
            initLowBatteryAlert();
            initPaymentReminderAlert();

            initUsageMinutesAlert();
            initUsageMessagesAlert();
            initUsageDataAlert();
        }

        initUpsellIDCAlert();
        initUpsellIDCMMAlert();

        initRebootFollowupNotification();
        initSuggestRebootNotification();
    }

    /**
     * Writes the current time only while the stored value is 0, so the first recorded time is kept
     * across later calls; checkSurvey measures its one-week wait from it.
     */
    private static void setFirstTimeRanTimestamp() {
        if (MyAccountPersistence.getFirstRanTimestamp() == 0) {
            // Means this is the first time the user has run the app post installation
            MyAccountPersistence.setFirstRanTimestamp(System.currentTimeMillis());
        }
    }

    /**
     * Initializes the payment alert alarm.
     */
    public static void initPaymentReminderAlert() {
        // Each initializer uses getBroadcast with request code 0, flags 0 and its own action
        // string. Re-running one therefore matches the same PendingIntent, and AlarmManager
        // replaces that alarm instead of adding a second one.
        if (PaymentAlertData.isAlertEnabled()) {
            Context ctx = MyAccountApplication.getContext();
            Intent paymentReminderAlertIntent = new Intent(
                    "com.valsaro.selfhelp.intent.action.CHECK_PAYMENT_ALERT");

            PendingIntent paymentReminderAlertPendingIntent = PendingIntent.getBroadcast(ctx, 0,
                    paymentReminderAlertIntent, 0);

            // First firing is 120000 ms after this call; later firings follow the stored payment
            // update frequency.
            long triggerTime = System.currentTimeMillis() + ALARM_TRIGGER_TIME;
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            // RTC counts wall-clock time and does not wake the device, so an alarm that comes due
            // while the device sleeps waits until it wakes.
            am.setRepeating(AlarmManager.RTC, triggerTime,
                    MyAccountPersistence.getPaymentAlertUpdateFrequency(),
                    paymentReminderAlertPendingIntent);
        }
    }

    /**
     * Initializes a one-shot alarm that checks for the low battery alert.
     */
    public static void initLowBatteryAlert() {
        Context ctx = MyAccountApplication.getContext();
        boolean isLowBatteryAlertEnabled = MyAccountPersistence.getLowBatteryAlertEnabled();

        // Uses set, not setRepeating, so this alarm fires once, 120000 ms after this call.
        if (isLowBatteryAlertEnabled) {

            Intent lowBatteryAlertIntent = new Intent(
                    "com.valsaro.selfhelp.intent.action.CHECK_LOW_BATTERY_ALERT");

            PendingIntent lowBatteryAlertPendingIntent = PendingIntent.getBroadcast(ctx, 0,
                    lowBatteryAlertIntent, 0);

            long triggerTime = System.currentTimeMillis() + ALARM_TRIGGER_TIME;
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC, triggerTime, lowBatteryAlertPendingIntent);
        }
    }

    /**
     * Initializes the usage incoming/outgoing minutes alert.
     */
    public static void initUsageMinutesAlert() {
        if (UsageMinutesAlertData.isAlertEnabled()) {
            Context ctx = MyAccountApplication.getContext();
            Intent alertIntent = new Intent(
                    "com.valsaro.selfhelp.intent.action.CHECK_USAGE_MINUTES_ALERT");

            PendingIntent alertPendingIntent = PendingIntent.getBroadcast(ctx, 0,
                    alertIntent, 0);

            long triggerTime = System.currentTimeMillis() + ALARM_TRIGGER_TIME;
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            // The minutes, messages and data alerts all repeat at the same usage update frequency.
            am.setRepeating(AlarmManager.RTC, triggerTime,
                    MyAccountPersistence.getUsageAlertUpdateFrequency(),
                    alertPendingIntent);
        }
    }

    /**
     * Initializes the usage incoming/outgoing messages alert.
     */
    public static void initUsageMessagesAlert() {
        if (UsageMessagesAlertData.isAlertEnabled()) {
            Context ctx = MyAccountApplication.getContext();
            Intent alertIntent = new Intent(
                    "com.valsaro.selfhelp.intent.action.CHECK_USAGE_MESSAGES_ALERT");

            PendingIntent alertPendingIntent = PendingIntent.getBroadcast(ctx, 0,
                    alertIntent, 0);

            long triggerTime = System.currentTimeMillis() + ALARM_TRIGGER_TIME;
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC, triggerTime,
                    MyAccountPersistence.getUsageAlertUpdateFrequency(),
                    alertPendingIntent);
        }
    }

    /**
     * Initializes the usage data alert.
     */
    public static void initUsageDataAlert() {
        if (UsageDataAlertData.isAlertEnabled()) {
            Context ctx = MyAccountApplication.getContext();
            Intent alertIntent = new Intent(
                    "com.valsaro.selfhelp.intent.action.CHECK_USAGE_DATA_ALERT");

            PendingIntent alertPendingIntent = PendingIntent.getBroadcast(ctx, 0,
                    alertIntent, 0);

            long triggerTime = System.currentTimeMillis() + ALARM_TRIGGER_TIME;
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC, triggerTime,
                    MyAccountPersistence.getUsageAlertUpdateFrequency(),
                    alertPendingIntent);
        }
    }

    /**
     * Initializes the IDC Upsell alert.
     */
    public static void initUpsellIDCAlert() {
        // Scheduled only when the alert is enabled and a non-blank IDC upgrade SOC is stored.
        if (UpsellIDCAlertData.isAlertEnabled()
                && Utils.isNotBlank(MyAccountPersistence.getIDCUpgradeSOC())) {

            Context ctx = MyAccountApplication.getContext();
            Intent alertIntent = new Intent(
                    "com.valsaro.selfhelp.intent.action.CHECK_UPSELL_IDC_ALERT");

            PendingIntent alertPendingIntent = PendingIntent.getBroadcast(ctx, 0,
                    alertIntent, 0);

            long triggerTime = System.currentTimeMillis() + ALARM_TRIGGER_TIME;
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC, triggerTime,
                    MyAccountPersistence.getUpsellIDCAlertUpdateFrequency(),
                    alertPendingIntent);
        }
    }


    /**
     * Initializes the IDCMM Upsell alert.
     */
    public static void initUpsellIDCMMAlert() {
        // Keyed on the Mexico upgrade SOC but repeating at the IDC update frequency.
        if (UpsellIDCMMAlertData.isAlertEnabled()
                && Utils.isNotBlank(MyAccountPersistence.getMexicoIDCUpgradeSOC())) {

            Context ctx = MyAccountApplication.getContext();
            Intent alertIntent = new Intent(
                    "com.valsaro.selfhelp.intent.action.CHECK_UPSELL_IDCMM_ALERT");

            PendingIntent alertPendingIntent = PendingIntent.getBroadcast(ctx, 0,
                    alertIntent, 0);

            long triggerTime = System.currentTimeMillis() + ALARM_TRIGGER_TIME;
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC, triggerTime,
                    MyAccountPersistence.getUpsellIDCAlertUpdateFrequency(),
                    alertPendingIntent);
        }
    }

    /**
     * Initializes the Restart Follow Up Notification.
     */
    public static void initRebootFollowupNotification() {
        Context ctx = MyAccountApplication.getContext();
        // A stored 0 means no reboot suggestion. The follow-up is scheduled only when a suggestion
        // exists and is under 14400000 ms (4 hours) old.
        long lastSupportRebootSuggestion = MyAccountPersistence.getLastSuggestedRebootTime();
        long elapsed = System.currentTimeMillis() - lastSupportRebootSuggestion;
        // Only follow up if a reboot was suggested within the last 4 hours
        if (lastSupportRebootSuggestion != 0
                && elapsed < 14400000L) {
            // Non-recurring alarm, 10 minutes offset
            Intent restartNotificationIntent = new Intent("com.valsaro.selfhelp.intent.action.SHOW_ATS_FOLLOWUP_NOTIFICATION");
            PendingIntent alertPendingIntent =
                    PendingIntent.getBroadcast(ctx, 0, restartNotificationIntent, 0);
            // Subtracting elapsedRealtime, the time since boot, anchors the trigger to ten minutes
            // after boot rather than after this call. If the device booted 3 minutes ago, the
            // alarm fires 7 minutes from now. If it booted an hour ago, the time is already past
            // and AlarmManager fires it at once.
            long triggerTime = System.currentTimeMillis()
                    + 600000L
                    - SystemClock.elapsedRealtime();
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC, triggerTime, alertPendingIntent);
        }
    }

    /**
     * Initializes the restart reminder notification alarm.
     */
    public static void initSuggestRebootNotification() {
        Context ctx = MyAccountApplication.getContext();
        // The stored period serves as both the offset from boot and the repeat interval.
        if (MyAccountPersistence.isSupportAlertsEnabled()) {
            long rebootTime = MyAccountPersistence.getSuggestedRebootPeriod();

            Intent restartNotificationIntent = new Intent(
                    "com.valsaro.selfhelp.intent.action.SHOW_RESTART_NOTIFICATION");

            PendingIntent alertPendingIntent = PendingIntent.getBroadcast(ctx, 0, restartNotificationIntent, 0);

            // The first trigger is boot time plus the period. Example: a 24-hour period with 2
            // hours since boot fires first 22 hours from now, then every 24 hours.
            long triggerTime = System.currentTimeMillis() + rebootTime - SystemClock.elapsedRealtime();
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC, triggerTime, rebootTime, alertPendingIntent);
        }
    }

    /**
     * Returns false unless the survey URL and the user id are both non-blank. Without a popup, the
     * result is true while the survey is not completed. With a popup, it also requires that the
     * popup is not suppressed and that more than 604800000 ms (7 days) have passed since the first
     * run.
     */
    public static boolean checkSurvey(Context context, boolean usePopup) {
        boolean showSurvey = false;
        if (!Utils.isBlank(DeviceConfig.getSurveyUrl()) && !Utils.isBlank(Utils.getUserId(context))) {
            if (!usePopup) {
                // show survey menu option (if the survey has not been completed)
                showSurvey = !MyAccountPersistence.getSurveyCompleted();
            } else {
                // show notification alert about survey after a week of using app
                long firstRanTimestamp = MyAccountPersistence.getFirstRanTimestamp();
                long currentTimestamp = System.currentTimeMillis();
                long timeElapsed = currentTimestamp - firstRanTimestamp;
                // With no first-run time stored yet, it is recorded now and false is returned, so
                // the seven-day wait starts from this call.
                if (firstRanTimestamp == 0) {
                    MyAccountPersistence.setFirstRanTimestamp(System.currentTimeMillis());
                } else {
                    if (!MyAccountPersistence.getSuppressSurveyPopup() && !MyAccountPersistence
                            .getSurveyCompleted() && timeElapsed > 604800000L) {
                        showSurvey = true;
                    }
                }
            }
        }
        return showSurvey;
    }
}
