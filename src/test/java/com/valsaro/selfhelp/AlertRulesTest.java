/*
 * Checks the rules behind the background alerts: thresholds, one alert per period and the timing
 * of checks. The minutes, data and payment tests build alert data objects directly through the
 * private helpers and compare the code resolve() returns as usage crosses a limit. They also
 * compare it after a set...AlertDate() call records that the alert was shown. The other tests
 * drive services and receivers through BackgroundJobsTest's static helpers and inspect
 * Robolectric's records of notifications, started activities and alarms. MyAccountPersistence
 * holds the enable flags and last-shown times that carry from one call to the next within a test.
 */
package com.valsaro.selfhelp;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;

import com.valsaro.selfhelp.alert.BatteryAlertService;
import com.valsaro.selfhelp.data.medio.MedioOffersService;
import com.valsaro.selfhelp.data.model.AccountTypeData;
import com.valsaro.selfhelp.data.model.PaymentAlertData;
import com.valsaro.selfhelp.data.model.UsageDataAlertData;
import com.valsaro.selfhelp.data.model.UsageMinutesAlertData;
import com.valsaro.selfhelp.roaming.DataRoamingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import static com.valsaro.selfhelp.BackgroundJobsTest.alarm;
import static com.valsaro.selfhelp.BackgroundJobsTest.app;
import static com.valsaro.selfhelp.BackgroundJobsTest.battery;
import static com.valsaro.selfhelp.BackgroundJobsTest.broadcast;
import static com.valsaro.selfhelp.BackgroundJobsTest.pdu;
import static com.valsaro.selfhelp.BackgroundJobsTest.roamAbroad;
import static com.valsaro.selfhelp.BackgroundJobsTest.runService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the background jobs rest on: thresholds, once-per-period alerts, quiet periods. */
@RunWith(RobolectricTestRunner.class)
public class AlertRulesTest {

    /**
     * One hour in milliseconds, used to put stored times in the past.
     */
    private static final long HOUR = 3600000L;

    @Before
    public void freshDevice() throws Exception {
        AccountData.reset();
        StartHarness.prepareDevice();
    }

    @Test
    public void minutesAlertAt75AndAt100PercentOncePerBillCycle() {
        // Each rule test turns its own alert on through MyAccountPersistence before resolving.
        MyAccountPersistence.setUsageMinutesAlertEnabled(true);
        Calendar nextCycle = Calendar.getInstance();
        // The next bill cycle starts ten days from now, so every reading below falls in the
        // current cycle.
        nextCycle.add(Calendar.DATE, 10);
        // 749 of 1000 minutes is 74.9%, just below the 75% mark.
        assertEquals(160, minutes(749, nextCycle).resolve());
        // 750 of 1000 is exactly 75%, so this is the first reading at the soft mark.
        UsageMinutesAlertData soft = minutes(750, nextCycle);
        assertEquals(140, soft.resolve());
        // Recording that the 75% alert was shown changes the answer for a later reading in the
        // same cycle, as with 999 minutes.
        soft.setPercentExceededAlertDate();
        assertEquals(150, minutes(999, nextCycle).resolve());
        // 1000 of 1000 reaches the full limit, which resolves to a different code than the 75%
        // case.
        UsageMinutesAlertData hard = minutes(1000, nextCycle);
        assertEquals(120, hard.resolve());
        // Once the full-limit alert is recorded, going over it (1200 minutes) within the cycle
        // gives yet another code.
        hard.setExceededAlertDate();
        assertEquals(130, minutes(1200, nextCycle).resolve());
        // In the next bill cycle the alert is due again.
        nextCycle.add(Calendar.MONTH, 1);
        assertEquals(120, minutes(1200, nextCycle).resolve());
    }

    @Test
    public void dataAlertWhenLessThanAFifthIsLeftOncePerCycleEnd() {
        MyAccountPersistence.setDataUsageAlertEnabled(true);
        // 5120 MB is included, so a fifth is 1024 MB. Exactly 1024 MB left is not less than a
        // fifth.
        assertEquals(200, data(1024, 1000L).resolve());
        // 1023 MB is one below a fifth, the first value that counts as low.
        UsageDataAlertData low = data(1023, 1000L);
        assertEquals(140, low.resolve());
        low.setPercentExceededAlertDate();
        // The same cycle end value is used after recording, so the low-data alert is not repeated.
        assertEquals(150, data(1000, 1000L).resolve());
        // Moving the cycle end 40 days later makes the alert due again, since the recorded alert
        // covered the earlier end.
        assertEquals(140, data(1000, 1000L + 40 * 24 * HOUR).resolve());
        // 0 MB left resolves to its own code, which the recorded low-data alert does not suppress.
        assertEquals(120, data(0, 1000L).resolve());
    }

    @Test
    public void paymentReminderInTheTenDaysBeforeTheDueDateOnce() {
        MyAccountPersistence.setPaymentAlertEnabled(true);
        // A due date 11 days away is outside the ten-day window.
        assertEquals(160, payment(11, true).resolve());
        // 10 days away is the first day inside the window.
        assertEquals(150, payment(10, true).resolve());
        // With no balance, a due date five days away resolves to a different code than with a
        // balance.
        assertEquals(120, payment(5, false).resolve());
        PaymentAlertData due = payment(0, true);
        // A due date of today still counts as inside the window.
        assertEquals(150, due.resolve());
        due.setPaymentAlertDate();
        // After today's reminder is recorded, a due date three days away gives a different code.
        assertEquals(130, payment(3, true).resolve());
        // The reminder seen today does not cover a due date already passed.
        assertEquals(140, payment(-1, true).resolve());
    }

    @Test
    public void lowBatteryAlertsOncePerLowSpellAndChecksMoreOftenWhenLow() throws Exception {
        MyAccountPersistence.setLowBatteryAlertEnabled(true);
        NotificationManager notes = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // 30% while discharging posts notification 400003, and the next check is about 15 minutes
        // out, within 5 seconds.
        battery(30, BatteryManager.BATTERY_STATUS_DISCHARGING);
        runService(new Intent(app(), BatteryAlertService.class));
        assertNotNull(shadowOf(notes).getNotification(400003));
        assertEquals(15 * 60000L, nextCheckIn(), 5000L);
        // Clearing notifications lets the next assertion see whether a new one is posted.
        notes.cancelAll();
        // 20% while still discharging is the same low spell, so no second notification is posted.
        battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
        runService(new Intent(app(), BatteryAlertService.class));
        assertNull(shadowOf(notes).getNotification(400003));
        // Charging at 60% ends the spell and moves the next check back to about 30 minutes.
        battery(60, BatteryManager.BATTERY_STATUS_CHARGING);
        runService(new Intent(app(), BatteryAlertService.class));
        assertEquals(30 * 60000L, nextCheckIn(), 5000L);
        // Dropping to 25% while discharging starts a new spell, so the alert posts again.
        battery(25, BatteryManager.BATTERY_STATUS_DISCHARGING);
        runService(new Intent(app(), BatteryAlertService.class));
        assertNotNull(shadowOf(notes).getNotification(400003));
    }

    @Test
    public void dataRoamingWarningAbroadAtMostEveryTwelveHours() throws Exception {
        runService(new Intent(app(), DataRoamingService.class));
        // Without roamAbroad the service starts no warning activity.
        assertNull("not roaming", shadowOf(app()).getNextStartedActivity());
        roamAbroad();
        runService(new Intent(app(), DataRoamingService.class));
        assertNotNull(shadowOf(app()).getNextStartedActivity());
        // A second run right after the warning starts nothing.
        runService(new Intent(app(), DataRoamingService.class));
        assertNull("warned an hour ago", shadowOf(app()).getNextStartedActivity());
        // Backdating the last warning 13 hours, past the twelve-hour gap, lets the warning show
        // again.
        MyAccountPersistence.setLastIntlRoamingWarning(System.currentTimeMillis() - 13 * HOUR);
        runService(new Intent(app(), DataRoamingService.class));
        assertNotNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void restartFollowUpIsDueTenMinutesAfterBootOnlyAfterARecentSuggestion() throws Exception {
        // A suggestion five hours before boot is too old for a follow-up alarm.
        MyAccountPersistence.setLastSuggestedRebootTime(System.currentTimeMillis() - 5 * HOUR);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(alarm("com.valsaro.selfhelp.intent.action.SHOW_ATS_FOLLOWUP_NOTIFICATION"));
        // A suggestion one hour before boot is recent enough, so the follow-up alarm is set.
        MyAccountPersistence.setLastSuggestedRebootTime(System.currentTimeMillis() - HOUR);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm followUp = alarm("com.valsaro.selfhelp.intent.action.SHOW_ATS_FOLLOWUP_NOTIFICATION");
        assertNotNull(followUp);
        // RTC is wall-clock time that does not wake the device.
        assertEquals(AlarmManager.RTC, followUp.type);
        long due = followUp.triggerAtTime - System.currentTimeMillis();
        // The alarm must be strictly in the future and at most ten minutes away.
        assertTrue("due in " + due + " ms", due > 0 && due <= 10 * 60000L);
    }

    @Test
    public void usageAlarmsRepeatAtTheFrequencyOfTheAccountTypeFile() throws Exception {
        AccountData.edit(a -> {
            // Only the minutes alert is on by default. The account type file sets the update
            // frequency to 720 minutes.
            BackgroundJobsTest.alertDefaults(a, "default_usage_minutes_alert_enabled");
            BackgroundJobsTest.typeSetting(a, "Usage Alert Update Frequency", 720);
        });
        StartHarness.launch(SelfHelp.class);
        ShadowAlarmManager.ScheduledAlarm minutes = alarm("com.valsaro.selfhelp.intent.action.CHECK_USAGE_MINUTES_ALERT");
        // 720 minutes x 60000 ms = 12 x HOUR, so the alarm repeats at the frequency from the file.
        assertEquals(12 * HOUR, minutes.interval);
        // The first check is about two minutes after launch, within 30 seconds.
        assertEquals(2 * 60000L, minutes.triggerAtTime - System.currentTimeMillis(), 30000L);
        // The messages alarm stays unset because its default was not turned on in deviceConfig.
        assertNull("off by default", alarm("com.valsaro.selfhelp.intent.action.CHECK_USAGE_MESSAGES_ALERT"));
    }

    @Test
    public void offersAreNotifiedOnceAndTheServiceEndsWhenOffline() throws Exception {
        StartHarness.launch(SelfHelp.class);
        NotificationManager notes = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // With airplane mode on, the service must finish without posting anything.
        airplaneMode(1);
        runService(new Intent(app(), MedioOffersService.class));
        assertEquals(0, shadowOf(notes).size());
        airplaneMode(0);
        runService(new Intent(app(), MedioOffersService.class));
        // Once the device is online, the service posts two offer notifications.
        assertEquals(2, shadowOf(notes).size());
        notes.cancelAll();
        // A rerun posts none, since each offer is notified only once.
        runService(new Intent(app(), MedioOffersService.class));
        assertEquals(0, shadowOf(notes).size());
    }

    @Test
    public void carrierTextsCountOnlyFromTheirSenderAndKnownCommands() throws Exception {
        // This is a UCS-2 bill text like the one BackgroundJobsTest accepts, but from sender 12345
        // instead of 456.
        broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu("12345", 0x08, "Your bill [161]".getBytes(StandardCharsets.UTF_16BE))}));
        // Each data SMS differs from the command BackgroundJobsTest accepts in one field: version
        // 2, another id, or an unknown cmd.
        for (String command : new String[] {
                "{\"ver\":2,\"id\":\"TMO_MYACCT\",\"cmd\":\"ALERT_THROTTLE_THROTTLED\"}",
                "{\"ver\":1,\"id\":\"OTHER\",\"cmd\":\"ALERT_THROTTLE_THROTTLED\"}",
                "{\"ver\":1,\"id\":\"TMO_MYACCT\",\"cmd\":\"ALERT_OTHER\"}"}) {
            broadcast(new Intent("android.intent.action.DATA_SMS_RECEIVED", android.net.Uri.parse("sms://localhost:16001"))
                    .putExtra("pdus", new Object[] {pdu("456", 0x04, command.getBytes(StandardCharsets.US_ASCII))}));
        }
        // None of the four messages may post any notification.
        assertEquals(0, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    // ---- helpers ----

    private static UsageMinutesAlertData minutes(int used, Calendar nextCycle) {
        // A postpaid account with a 1000-minute plan, where only the minutes used and the next
        // cycle start vary.
        UsageMinutesAlertData d = new UsageMinutesAlertData();
        d.setAccountType(AccountTypeData.AccountType.POSTPAID);
        d.setTotalMinutesAmountInt(1000);
        d.setMinutesAmountUsedInt(used);
        d.setNextBillCycleStartDate(nextCycle.getTime());
        return d;
    }

    private static UsageDataAlertData data(long remainingMB, long cycleEnd) {
        // A postpaid account with 5120 MB included, where the remaining data and the cycle end
        // value vary.
        UsageDataAlertData d = new UsageDataAlertData();
        d.setAccountType(AccountTypeData.AccountType.POSTPAID);
        d.setIncludedData(5120);
        d.setRemainingData(remainingMB);
        d.setDataExpirationDate(cycleEnd);
        return d;
    }

    private static PaymentAlertData payment(int dueInDays, boolean balance) {
        PaymentAlertData d = new PaymentAlertData();
        d.setAccountType(AccountTypeData.AccountType.POSTPAID);
        d.setHasBalance(balance);
        // The due date is offset in whole days from the calendar Utils.getFlatNowCalendar returns,
        // so a negative value gives a due date already past.
        Calendar due = com.valsaro.selfhelp.utils.Utils.getFlatNowCalendar();
        due.add(Calendar.DATE, dueInDays);
        d.setPaymentDueDate(due.getTime());
        return d;
    }

    /** Android answers the System lookup of this setting from Global; the host keeps them apart. */
    static void airplaneMode(int on) {
        Settings.Global.putInt(app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on);
        Settings.System.putInt(app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on);
    }

    /** Time until BatteryAlertService's next run. */
    private static long nextCheckIn() {
        return alarm(BatteryAlertService.class.getName()).triggerAtTime - System.currentTimeMillis();
    }
}
