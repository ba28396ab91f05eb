/*
 * Each test edits the account JSON, launches SelfHelp through StartHarness and then plays one
 * background job through to the screen it opens. It uses the static helpers at the end of the
 * class, which AlertRulesTest also imports. broadcast and fire deliver an event and then call
 * runStartedServices, which empties Robolectric's started-service queue through runService. tap
 * sends a notification's PendingIntent and builds the activity it started, after which dialogText
 * and click read and press the latest dialog. State passes between steps through the Robolectric
 * application (alarms, notifications, started intents, settings), through MyAccountPersistence and
 * through the StandInServer account that AccountData resets before each test.
 */
package com.valsaro.selfhelp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valsaro.selfhelp.help.HelpActivity;
import com.valsaro.selfhelp.myaccount.BillingActivity;
import com.valsaro.selfhelp.roaming.DataRoamingService;
import com.valsaro.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background jobs: each alert fires from the alarm AppStartup set, with the stand-in's data,
 * posts its notification and, tapped, shows its screen; the receivers and services do their work
 * on the broadcast or intent Android would send. Robolectric records startService and alarms
 * without running them; the helpers here do the system's part (deliver the alarm, run the
 * started service, send the notification's PendingIntent).
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * Prefix of the app's alarm actions, to which tests append the alert name to find its alarm.
     */
    private static final String ACTION = "com.valsaro.selfhelp.intent.action.";
    /** The call log's calls were made this long before the app reads the log: an hour. */
    private static final long CALL_AGO = 3600000L;

    @Before
    public void freshAccount() throws Exception {
        AccountData.reset();
        // The call log is set up with no numbers here. The calling-offer tests call
        // FakeCallLog.calls again with a number before launch.
        FakeCallLog.calls(CALL_AGO);
        FakeCallLog.install();
    }

    // ---- the alerts ----

    @Test
    public void minutesAlertShowsTheMinutesUsedOfThePlan() throws Exception {
        AccountData.edit(a -> {
            // 800 of the plan's 1000 minutes is 80%, over the 75% mark, leaving 200.
            alertDefaults(a, "default_usage_minutes_alert_enabled");
            a.getAsJsonObject("usage").addProperty("minutes", 800);
        });
        StartHarness.launch(SelfHelp.class);
        // fire asserts that the launch set this alarm, then runs the check service, which posts
        // the notification.
        fire(alarm(ACTION + "CHECK_USAGE_MINUTES_ALERT"));
        Notification note = notification(400000);
        assertEquals("You have used most of your minutes", shadowOf(note).getContentTitle());
        String popup = popup(tap(note));
        assertTrue(popup, popup.contains("more than 75% of the 1000 minutes in your Talk & Text 1000 + 5GB plan"));
        assertTrue(popup, popup.contains("800 used, 200 remaining"));
    }

    @Test
    public void messagesAlertShowsTheMessagesLeft() throws Exception {
        AccountData.edit(a -> {
            alertDefaults(a, "default_usage_messages_alert_enabled");
            // Plan and usage are both 1000 messages, so all are used and 0 remain.
            a.getAsJsonObject("plan").addProperty("messages", 1000);
            a.getAsJsonObject("usage").addProperty("messages", 1000);
        });
        StartHarness.launch(SelfHelp.class);
        fire(alarm(ACTION + "CHECK_USAGE_MESSAGES_ALERT"));
        Notification note = notification(400001);
        assertEquals("You have used all your messages", shadowOf(note).getContentTitle());
        String popup = popup(tap(note));
        assertTrue(popup, popup.contains("You have used all 1000 messages in your plan"));
        assertTrue(popup, popup.contains("1000 used, 0 remaining"));
    }

    @Test
    public void dataAlertShowsThePartOfTheDataUsed() throws Exception {
        AccountData.edit(a -> {
            alertDefaults(a, "default_data_alert_enabled");
            a.getAsJsonObject("usage").addProperty("dataMB", 4500);
        });
        StartHarness.launch(SelfHelp.class);
        fire(alarm(ACTION + "CHECK_USAGE_DATA_ALERT"));
        Notification note = notification(400004);
        assertEquals("You have used most of your data", shadowOf(note).getContentTitle());
        String popup = popup(tap(note));
        assertTrue(popup, popup.contains("You have used 80% of the high-speed data in your plan"));
    }

    @Test
    public void paymentReminderShowsTheAmountAndDueDateAndPayNowOpensThePayment() throws Exception {
        // A due date five days ahead falls inside the payment reminder window.
        LocalDate due = LocalDate.now().plusDays(5);
        AccountData.edit(a -> {
            alertDefaults(a, "default_payment_alert_enabled");
            a.getAsJsonObject("balance").addProperty("dueDate", due.toString());
        });
        StartHarness.launch(SelfHelp.class);
        fire(alarm(ACTION + "CHECK_PAYMENT_ALERT"));
        Notification note = notification(400002);
        assertEquals("Payment reminder", shadowOf(note).getContentTitle());
        Activity screen = tap(note);
        String popup = popup(screen);
        // %1$tm-%1$td-%1$ty formats the LocalDate as a two-digit month, day and year, which is the
        // form the popup shows.
        assertTrue(popup, popup.contains(String.format("Your payment of $84.37 is due on %1$tm-%1$td-%1$ty", due)));
        click("Pay now");
        // Pay now must start an activity from the alert screen, though its target is not checked
        // here.
        assertNotNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void internationalCallingOfferFollowsACallAbroad() throws Exception {
        // The account type setting names the offer code, and a call abroad one hour ago is logged
        // before launch.
        AccountData.edit(a -> typeSetting(a, "InternationalDiscounted", "WCALL10"));
        FakeCallLog.calls(CALL_AGO, "+442071234567");
        StartHarness.launch(SelfHelp.class);
        // The offer waits until the app has not been opened for a week.
        MyAccountPersistence.setMyAccountLastStartTime(System.currentTimeMillis() - 8 * 86400000L);
        // Backdating the last start by 8 x 86400000 ms (8 days) puts it more than a week before
        // the alarm fires.
        fire(alarm(ACTION + "CHECK_UPSELL_IDC_ALERT"));
        Notification note = notification(400005);
        assertEquals("Save on international calls", shadowOf(note).getContentTitle());
        tap(note);
        // The expected string is the title followed by the three button labels, one per line.
        assertEquals("Calling abroad?\nDon't show again\nUpgrade now\nRemind me later", dialogText());
        click("Don't show again");
        // Don't show again turns the international offer alert off in MyAccountPersistence.
        assertTrue(!MyAccountPersistence.isUpsellIDCAlertEnabled());
    }

    @Test
    public void mexicoCallingOfferFollowsACallToMexico() throws Exception {
        AccountData.edit(a -> typeSetting(a, "InternationalDiscountedMexico", "MXCALL"));
        // +52 is Mexico's country code, and this test fires the Mexico offer alarm and expects
        // notification 400006.
        FakeCallLog.calls(CALL_AGO, "+525512345678");
        StartHarness.launch(SelfHelp.class);
        MyAccountPersistence.setMyAccountLastStartTime(System.currentTimeMillis() - 8 * 86400000L);
        fire(alarm(ACTION + "CHECK_UPSELL_IDCMM_ALERT"));
        Notification note = notification(400006);
        assertEquals("Save on calls to Mexico", shadowOf(note).getContentTitle());
        tap(note);
        assertEquals("Calling Mexico?\nDon't show again\nUpgrade now\nRemind me later", dialogText());
    }

    @Test
    public void lowBatteryAlertShowsTheLevelAndOpensTheTips() throws Exception {
        AccountData.edit(a -> alertDefaults(a, "default_low_battery_alert_enabled"));
        StartHarness.launch(SelfHelp.class);
        // The battery is set before the alarm fires so that the service reads 20% from the sticky
        // broadcast.
        battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
        fire(alarm(ACTION + "CHECK_LOW_BATTERY_ALERT"));
        Notification note = notification(400003);
        assertEquals("Low battery", shadowOf(note).getContentTitle());
        Activity screen = tap(note);
        assertTrue(dialogText(), dialogText().contains("Your battery is down to 20%."));
        click("Battery tips");
        // Battery tips must start an activity from the alert screen.
        assertNotNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void restartSuggestionOpensHelp() throws Exception {
        StartHarness.launch(SelfHelp.class);
        // fire asserts that the alarm exists, so the launch alone must have set it.
        fire(alarm(ACTION + "SHOW_RESTART_NOTIFICATION"));
        Notification note = notification(400014);
        assertEquals("Time to restart your phone", shadowOf(note).getContentTitle());
        Activity help = tap(note);
        assertTrue(help instanceof HelpActivity);
        // Showing the suggestion records its time, which the boot follow-up later checks.
        assertTrue(MyAccountPersistence.getLastSuggestedRebootTime() > 0);
    }

    // ---- boot, SMS, uploads, offers, roaming ----

    @Test
    public void bootSetsTheAlarmsAgainAndFollowsUpARecentRestartSuggestion() throws Exception {
        AccountData.edit(a -> alertDefaults(a, "default_usage_minutes_alert_enabled"));
        StartHarness.launch(SelfHelp.class);
        // A last suggestion one hour ago is recent enough for a follow-up after boot.
        MyAccountPersistence.setLastSuggestedRebootTime(System.currentTimeMillis() - 3600000L);
        // A reboot drops every alarm.
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Every alarm is cancelled, so the assertions below pass only if the boot receiver sets
        // them again.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(a.operation);
        }
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(alarm(ACTION + "CHECK_USAGE_MINUTES_ALERT"));
        assertNotNull(alarm("com.valsaro.selfhelp.data.metrics.UploadService"));
        // The follow-up alarm comes from the boot broadcast alone, and its notification opens
        // help.
        fire(alarm(ACTION + "SHOW_ATS_FOLLOWUP_NOTIFICATION"));
        assertTrue(tap(notification(400013)) instanceof HelpActivity);
    }

    @Test
    public void billTextFromTheCarrierShowsTheBillReminder() throws Exception {
        StartHarness.launch(SelfHelp.class);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu("456", 0x08, "Your bill is ready. [161]".getBytes(StandardCharsets.UTF_16BE))});
        broadcast(sms);
        Activity screen = tap(notification(400009));
        assertTrue(dialogText(), dialogText().contains("Your bill is ready and will be due soon."));
        click("Pay now");
        // Pay now must open BillingActivity specifically, not just any screen.
        assertEquals(BillingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dataTextFromTheCarrierWarnsOfTheDataLimit() throws Exception {
        AccountData.edit(a -> {
            alertDefaults(a, "default_data_alert_enabled");
            a.getAsJsonObject("usage").addProperty("dataMB", 4500);
        });
        StartHarness.launch(SelfHelp.class);
        String command = "{\"ver\":1,\"id\":\"TMO_MYACCT\",\"cmd\":\"ALERT_THROTTLE_UPSELL\"}";
        // A data SMS to localhost port 16001. broadcast matches receivers on this data as well as
        // on the action.
        Intent sms = new Intent("android.intent.action.DATA_SMS_RECEIVED", Uri.parse("sms://localhost:16001"))
                .putExtra("pdus", new Object[] {pdu("456", 0x04, command.getBytes(StandardCharsets.US_ASCII))});
        broadcast(sms);
        Notification note = notification(400015);
        assertEquals("You are near your data limit", shadowOf(note).getContentTitle());
        String popup = popup(tap(note));
        // The popup starts with its title line, then the message.
        assertTrue(popup, popup.startsWith("Data usage alert\nYou have used 80%"));
    }

    @Test
    public void uploadServiceSendsTheSavedMetricsToTheReportServer() throws Exception {
        StartHarness.launch(SelfHelp.class);
        // Runs the services the launch started before the upload alarm fires.
        runStartedServices();
        fire(alarm("com.valsaro.selfhelp.data.metrics.UploadService"));
        // The StandInServer account keeps what the upload sent under metrics, and null means
        // nothing arrived.
        JsonArray received = StandInServer.account().getAsJsonArray("metrics");
        assertNotNull(received);
        assertTrue(received.toString(), received.toString().contains(",PG,MAM,CUA,"));
        assertTrue(received.toString(), received.toString().contains(",STATUS,,VERSION,"));
    }

    @Test
    public void offersServiceNotifiesEachOfferAndATapOpensIt() throws Exception {
        // 1440 minutes (one day) is the offer download frequency, from which the launch sets the
        // offers alarm.
        AccountData.edit(a -> typeSetting(a, "Medio Offer Download Frequency", 1440));
        StartHarness.launch(SelfHelp.class);
        fire(alarm("com.valsaro.selfhelp.data.medio.MedioOffersService"));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification offer = null;
        // Searches every notification for the offer title. If several match, the last one is kept.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if ("Mexico Calling".equals(shadowOf(n).getContentTitle().toString())) {
                offer = n;
            }
        }
        assertNotNull(offer);
        assertEquals("Call Mexico without limits for $5.", shadowOf(offer).getContentText());
        // The offer's PendingIntent may start a service, so started services run before the VIEW
        // activity is read.
        offer.contentIntent.send();
        runStartedServices();
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.carrier.example/offers/102", view.getDataString());
    }

    @Test
    public void dataRoamingAbroadIsWarnedOf() throws Exception {
        StartHarness.launch(SelfHelp.class);
        roamAbroad();
        runService(new Intent(app(), DataRoamingService.class));
        Intent warn = shadowOf(app()).getNextStartedActivity();
        // The warning intent is turned into its activity class and set up, which must show the
        // roaming dialog.
        Robolectric.buildActivity(AccountData.activityClass(warn), warn).setup();
        assertEquals("Data roaming is on\nOK\nChange setting", dialogText());
    }

    // ---- the system's part ----

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Turns on the given alert defaults of the stand-in's device config. */
    static void alertDefaults(JsonObject account, String... names) {
        // A new deviceConfig replaces any earlier one, so all the defaults for a test must go in
        // one call.
        JsonObject config = new JsonObject();
        for (String name : names) {
            config.addProperty(name, true);
        }
        account.add("deviceConfig", config);
    }

    /** One setting of the stand-in's account type file. */
    static void typeSetting(JsonObject account, String name, Object value) {
        // A new accountTypeSettings replaces any earlier one, so only one setting survives. A
        // Number stays numeric and any other value is stored as its string.
        JsonObject settings = new JsonObject();
        if (value instanceof Number) {
            settings.addProperty(name, (Number) value);
        } else {
            settings.addProperty(name, String.valueOf(value));
        }
        account.add("accountTypeSettings", settings);
    }

    /** The alarm set for an action, or for a service class; null if none is set. */
    static ShadowAlarmManager.ScheduledAlarm alarm(String actionOrClass) {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // The first alarm whose saved intent has this action, or targets a component with this
        // class name, is returned.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (actionOrClass.equals(i.getAction())
                    || (i.getComponent() != null && actionOrClass.equals(i.getComponent().getClassName()))) {
                return a;
            }
        }
        return null;
    }

    /**
     * Android delivers a broadcast to the receivers whose manifest filters match it (actions and
     * data, which the host's own delivery leaves out), each on a new instance.
     */
    static void broadcast(Intent intent) throws Exception {
        // PackageManager matches the manifest filters including the data Uri, so an intent that no
        // filter accepts fails the assertion below.
        List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(intent, 0);
        assertTrue("no receiver for " + intent, !receivers.isEmpty());
        // Each receiver runs synchronously in query order, on an instance made by its no-argument
        // constructor.
        for (ResolveInfo receiver : receivers) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app(), intent);
        }
        // Services the receivers started run before the caller inspects the results.
        runStartedServices();
    }

    /** AlarmManager delivers the alarm's PendingIntent; the services it starts run. */
    static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // alarm() returns null when nothing matches, and this turns that into a clear failure.
        assertNotNull("alarm not set", alarm);
        shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        runStartedServices();
    }

    /**
     * Runs each service started so far, and those they start, each until it stops itself.
     * Robolectric lists the services bound as started too; a binding to another package's service
     * (the phone's GBA service) names no component of this app and is not run here.
     */
    static void runStartedServices() throws Exception {
        // Idling first runs main-thread work that may still have to call startService.
        ShadowLooper.idleMainLooper();
        Intent started;
        // getNextStartedService removes each intent it returns, so services started while another
        // one runs are picked up on later passes.
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            if (started.getComponent() != null) {
                runService(started);
            }
        }
    }

    @SuppressWarnings("unchecked")
    static void runService(Intent intent) throws Exception {
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1, as for a first start.
        Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        // Polls up to 300 times with 100 ms sleeps, about 30 seconds. The main looper is idled on
        // each pass so that work posted back from other threads can finish.
        for (int i = 0; i < 300 && !shadowOf(service).isStoppedBySelf(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(type.getSimpleName() + " did not finish", shadowOf(service).isStoppedBySelf());
        // A last idle runs whatever the service posted to the main thread before stopping.
        ShadowLooper.idleMainLooper();
    }

    static Notification notification(int id) {
        Notification note = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertNotNull("no notification " + id, note);
        return note;
    }

    /** Taps a notification: its PendingIntent is sent and the activity it starts is created. */
    static Activity tap(Notification note) throws Exception {
        note.contentIntent.send();
        // Idling lets the sent PendingIntent record its activity start before that intent is
        // taken.
        ShadowLooper.idleMainLooper();
        return AccountData.start(shadowOf(app()).getNextStartedActivity());
    }

    /** The alert screen's popup once its data has come. */
    static String popup(Activity screen) {
        return dialogText();
    }

    static String dialogText() {
        // The latest dialog must exist and still be showing, so a dismissed popup fails here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no popup", dialog);
        assertTrue("popup closed", dialog.isShowing());
        return AccountData.dialogText(dialog);
    }

    /** Taps the popup's button with this word. */
    static void click(String word) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the three standard dialog button ids are searched.
        for (int id : new int[] {R.id.button1, R.id.button2, R.id.button3}) {
            Button button = dialog.findViewById(id);
            // contentEquals compares the word with the CharSequence label directly, so styled text
            // still matches.
            if (button != null && word.contentEquals(button.getText())) {
                button.performClick();
                // Idling lets the click's effects, such as starting an activity, happen before
                // return.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no button " + word);
    }

    /** The battery as the sticky ACTION_BATTERY_CHANGED broadcast reports it. */
    static void battery(int level, int status) {
        // EXTRA_SCALE 100 makes the level a percentage, and plugged 0 reports no power source.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
    }

    /** The phone on a network abroad with the data roaming setting on. */
    static void roamAbroad() {
        // Android answers the Secure lookup of this setting from Global; the host keeps them apart.
        Settings.Global.putInt(app().getContentResolver(), Settings.Global.DATA_ROAMING, 1);
        Settings.Secure.putInt(app().getContentResolver(), Settings.Global.DATA_ROAMING, 1);
        // The network country (mx) differs from the SIM country (us), on top of the roaming flag.
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE));
        phone.setIsNetworkRoaming(true);
        phone.setNetworkCountryIso("mx");
        phone.setSimCountryIso("us");
    }

    /** A GSM SMS-DELIVER PDU from a short code: data coding 0x08 is UCS-2 text, 0x04 8-bit data. */
    static byte[] pdu(String from, int dataCoding, byte[] userData) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);                   // no SMSC
        out.write(0x04);                // SMS-DELIVER, no more messages
        // The address length counts digits, not bytes: 3 for 456.
        out.write(from.length());
        out.write(0x81);                // unknown numbering
        // Digits are written in swapped pairs, with odd lengths padded with F. For example, 456
        // becomes 456F and is written as 0x54 then 0xF6.
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(0);                   // protocol id
        out.write(dataCoding);
        // Seven fixed bytes fill the timestamp field that follows the data coding.
        out.writeBytes(new byte[] {0x62, 0x21, 0x61, (byte) 0x90, 0, 0, 0});
        // The length is the byte count of the user data, which for the 8-bit and UCS-2 codings
        // used here is the octet length. write keeps only its low 8 bits.
        out.write(userData.length);
        out.writeBytes(userData);
        return out.toByteArray();
    }
}
