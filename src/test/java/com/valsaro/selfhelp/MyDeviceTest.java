/*
 * Exercises the My Device screens under Robolectric. It covers the tabs started from
 * MyDeviceLauncherActivity and the screens Android starts on its own: call assist, call intercept,
 * the welcome notification, the survey page, the debug listeners and remote support. The Android
 * side is built by the test. It uses sticky battery broadcasts and activities registered with the
 * shadow package manager. It adds a SQLite-backed provider for call and message logs, StatFs sizes
 * and media clip durations. Navigation follows started intents by hand: open() builds whatever the
 * screen started last. tap() finds a shown view by its text and clicks it or its list row.
 * Background work gets time through idle(), which pumps the main looper and sleeps so that other
 * threads can post back.
 */
package com.valsaro.selfhelp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valsaro.selfhelp.alert.AlertService;
import com.valsaro.selfhelp.callassist.CallAssistActivity;
import com.valsaro.selfhelp.callassist.CallInterceptActivity;
import com.valsaro.selfhelp.callassist.CallInterceptReceiver;
import com.valsaro.selfhelp.debug.DebugActivity;
import com.valsaro.selfhelp.help.BatteryIssueActivity;
import com.valsaro.selfhelp.help.DeviceRestartActivity;
import com.valsaro.selfhelp.help.DeviceStorageActivity;
import com.valsaro.selfhelp.help.HelpActivity;
import com.valsaro.selfhelp.help.HelpWebView;
import com.valsaro.selfhelp.logmein.LogMeInActivity;
import com.valsaro.selfhelp.myaccount.AlertSettingsActivity;
import com.valsaro.selfhelp.myaccount.BillingActivity;
import com.valsaro.selfhelp.mydevice.BatteryDetailPage;
import com.valsaro.selfhelp.mydevice.PhoneDetailPage;
import com.valsaro.selfhelp.mydevice.StorageDetailPage;
import com.valsaro.selfhelp.mydevice.personalize.MyDeviceWallpaperActivity;
import com.valsaro.selfhelp.view.SurveyWebViewActivity;
import com.valsaro.selfhelp.welcome.WelcomeDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The My Device screens, opened from the My Device launcher and from what Android sends. */
@RunWith(RobolectricTestRunner.class)
public class MyDeviceTest {
    /**
     * This action resolves to CallAssistActivity, and CallInterceptActivity starts it when it
     * ends.
     */
    private static final String CALLASSIST = "com.valsaro.intent.action.callassist";
    /**
     * The one application instance of the test, used for broadcasts, system services and the
     * package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newInstall() throws Exception {
        AccountData.reset();
    }

    // ---- Help tab ----

    @Test
    public void helpListOpensASubListAndBackReturnsToTheList() {
        Activity help = StartHarness.launch(MyDeviceLauncherActivity.class);
        // Battery life opens its sub-list in place: its rows replace the top-level ones, so a
        // top-level row such as Calls and messages must be gone.
        tap(help, "Battery life");
        String text = AccountData.screenText(help);
        assertTrue(text, text.contains("Lower the screen brightness"));
        assertFalse(text, text.contains("Calls and messages"));

        // onKeyDown returns true only if the help screen handles Back itself, here by returning to
        // the top-level list instead of finishing.
        assertTrue(help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        text = AccountData.screenText(help);
        assertTrue(text, text.contains("Make a charge last longer"));
        assertFalse(text, text.contains("Lower the screen brightness"));
        // A good battery shows no battery alert.
        assertFalse(text, text.contains(help.getString(R.string.ats_possible_battery_issue_content)));
    }

    @Test
    public void aboutRowShowsItsHelpPageInPlace() throws Exception {
        Activity help = StartHarness.launch(MyDeviceLauncherActivity.class);
        tap(help, "About My Device");
        WebView page = (WebView) help.findViewById(R.id.webview);
        // The loaded URL is what the WebView was asked to load; asset() then reads that file to
        // prove it exists and holds the expected text.
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/en/help_about_info.html", url);
        assertTrue(asset(url).contains("<b>Personalize</b> sets your wallpaper"));
        // The loading text stays until the page-finished callback, which is called by hand next
        // because the shadow WebView does not fire it on its own.
        assertTrue(AccountData.screenText(help).contains(help.getString(R.string.loading)));

        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertFalse(AccountData.screenText(help).contains(help.getString(R.string.loading)));
    }

    @Test
    public void batteryCareRowOpensItsHelpPage() throws Exception {
        Activity help = StartHarness.launch(MyDeviceLauncherActivity.class);
        tap(help, "Battery life");
        tap(help, "Caring for your battery");
        Activity page = open(help);
        assertTrue(page instanceof HelpWebView);
        // Until the page has loaded, the progress layout is the content.
        assertNull(findWebView(page));

        // The WebView is reached through the activity's private mContentView field, whose first
        // child it is, since it is not yet on screen.
        WebView web = (WebView) ((ViewGroup) field(page, "mContentView")).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/en/help_battery.html", url);
        assertTrue(asset(url).contains("Keep the phone out of heat."));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // After the finished callback the same WebView is the one on screen.
        assertEquals(web, findWebView(page));
    }

    @Test
    public void restartRowShowsWhenThePhoneWasLastRestarted() {
        Activity help = StartHarness.launch(MyDeviceLauncherActivity.class);
        // With the short uptime Robolectric starts with, no restart is recommended yet.
        assertEquals(View.GONE, help.findViewById(R.id.ats_reboot_recommendation).getVisibility());
        help.findViewById(R.id.ats_device_restart).performClick();
        Activity restart = open(help);
        assertTrue(restart instanceof DeviceRestartActivity);
        String text = AccountData.screenText(restart);
        // The boot date is now minus uptime, formatted as the restart screen shows it; with a few
        // seconds of uptime that is today's date.
        String boot = new java.text.SimpleDateFormat("MMMM dd, yyyy").format(
                new java.util.Date(System.currentTimeMillis() - android.os.SystemClock.elapsedRealtime()));
        assertTrue(text, text.contains(restart.getString(R.string.ats_last_time_restart) + "\n" + boot));
        assertTrue(text, text.contains(restart.getString(R.string.ats_restart_advice_paragraph_2)));

        tap(restart, restart.getString(R.string.ats_alert_settings_button));
        assertEquals(AlertSettingsActivity.class.getName(), shadowOf(restart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storageRowClearsTheCheckedLogs() {
        // PhoneLogs must be registered before launch so that the storage screen counts and deletes
        // through it.
        PhoneLogs logs = PhoneLogs.install();
        Activity help = StartHarness.launch(MyDeviceLauncherActivity.class);
        help.findViewById(R.id.ats_device_storage).performClick();
        Activity storage = open(help);
        assertTrue(storage instanceof DeviceStorageActivity);
        CheckBox incoming = (CheckBox) storage.findViewById(R.id.ats_incoming_missed_calls);
        CheckBox outgoing = (CheckBox) storage.findViewById(R.id.ats_outgoing_calls);
        CheckBox messages = (CheckBox) storage.findViewById(R.id.ats_sms_mms_messages);
        // Counts from PhoneLogs: 2 incoming + 1 missed = 3, outgoing 2, and messages 6 = 4 texts +
        // 2 picture messages.
        assertEquals("Incoming and missed calls (3)", incoming.getText().toString());
        assertEquals("Outgoing calls (2)", outgoing.getText().toString());
        assertEquals("Text and picture messages (6)", messages.getText().toString());

        outgoing.performClick();
        messages.performClick();
        tap(storage, storage.getString(R.string.ats_clear_button));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(storage.getString(R.string.ats_device_storage_dialog_title), text(confirm, R.id.headerId));
        // button2 of the confirm dialog is the one that goes ahead with the deletion.
        confirm.findViewById(R.id.button2).performClick();
        idle();

        assertEquals("Incoming and missed calls (3)", incoming.getText().toString());
        assertEquals("Outgoing calls (0)", outgoing.getText().toString());
        // The locked message is kept.
        assertEquals("Text and picture messages (1)", messages.getText().toString());
        assertFalse(outgoing.isChecked() || messages.isChecked());
        // The calls table keeps 5 − 2 outgoing = 3 rows, the incoming and missed calls that were
        // left unchecked.
        assertEquals(3, logs.count("calls"));
        // A confirmation dialog follows the deletion.
        assertEquals(storage.getString(R.string.ats_confirmation_content), text(ShadowDialog.getLatestDialog(), R.id.message));
    }

    @Test
    public void aBadBatteryShowsTheBatteryIssueRowThatOpensItsPage() {
        Activity help = StartHarness.launch(MyDeviceLauncherActivity.class);
        // The overheat broadcast is sticky, so the fresh Help screen started by clicking the Help
        // tab (button1) reads it and shows the battery alert row.
        battery(BatteryManager.BATTERY_HEALTH_OVERHEAT);
        help.findViewById(R.id.button1).performClick();
        Activity again = open(help);
        View row = again.findViewById(R.id.ats_battery_alert);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        Activity issue = open(again);
        assertTrue(issue instanceof BatteryIssueActivity);
        String text = AccountData.screenText(issue);
        assertTrue(text, text.contains(issue.getString(R.string.ats_possible_battery_issue_page_title)));
        assertTrue(text, text.contains("A faulty battery can drain fast"));
    }

    // ---- Tools, Storage and Personalize tabs ----

    @Test
    public void toolsTabOpensThePhoneSettingsAndThePhoneInfo() {
        // The Settings activities are registered first; without them the tool rows that start them
        // are left out, as withoutASettingsAppOnlyThePhoneInfoToolIsOffered shows.
        settingsApp();
        // button2 is the Tools tab.
        Activity tools = tab(StartHarness.launch(MyDeviceLauncherActivity.class), R.id.button2);
        String text = AccountData.screenText(tools);
        for (String row : new String[] {"Wi-Fi", "Bluetooth", "Data roaming", "GPS and location", "Brightness",
                "Screen timeout", "Phone info"}) {
            assertTrue(text, text.contains(row));
        }
        tap(tools, "Wi-Fi");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(tools).getNextStartedActivity().getAction());

        tap(tools, "Phone info");
        Activity phone = open(tools);
        assertTrue(phone instanceof PhoneDetailPage);
        text = AccountData.screenText(phone);
        assertTrue(text, text.contains("Phone details"));
        // The expected IMEI comes from StandInServer's account, not from a literal.
        assertTrue(text, text.contains("IMEI: " + account().get("imei").getAsString()));
        // robolectric is the Build.MODEL value Robolectric reports.
        assertTrue(text, text.contains("Model: robolectric"));
    }

    @Test
    public void storageTabShowsTheMemoryAndOpensTheSdCardAndBatteryDetails() throws Exception {
        // The data partition has 2,000,000 blocks with 500,000 free, so 1 − 500000/2000000 = 75%
        // is in use. At ShadowStatFs's 4096-byte blocks, 2000000 × 4096 = 8,192,000,000 bytes ≈
        // 7.63 GiB, the Phone memory figure checked below.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 500000, 500000);
        File sd = sdCard();
        // 3 << 20 and 1 << 20 are 3 MiB and 1 MiB, listed on the folder page as 3 MB and 1 MB.
        file(new File(sd, "DCIM/100CAM/a.jpg"), 3 << 20);
        file(new File(sd, "Music/b.mp3"), 1 << 20);
        Activity storage = tab(StartHarness.launch(MyDeviceLauncherActivity.class), R.id.button4);
        String text = AccountData.screenText(storage);
        assertTrue(text, text.contains("Phone memory 7.63 GB"));
        assertTrue(text, text.contains("75%"));
        assertTrue(text, text.contains("SD card 3.81 GB"));

        tap(storage, "SD card 3.81 GB");
        Activity folders = open(storage);
        assertTrue(folders instanceof StorageDetailPage);
        text = AccountData.screenText(folders);
        // DCIM is labelled DCIM (Camera) and is listed before Music.
        assertTrue(text, text.contains("DCIM (Camera)\n3 MB\nMusic\n1 MB"));

        // A fresh good-health broadcast is sent before Battery level is tapped, and the detail
        // page shows its values.
        battery(BatteryManager.BATTERY_HEALTH_GOOD);
        tap(storage, "Battery level");
        Activity battery = open(storage);
        assertTrue(battery instanceof BatteryDetailPage);
        text = AccountData.screenText(battery);
        // The temperature extra 250 is in tenths of a degree Celsius: 25.0 °C = 77.0 °F.
        assertTrue(text, text.contains("Status: Discharging \nBattery level: 80\nScale: 100\nHealth: Good\n"
                + "Voltage: 4000 mV\nTemperature: 77.0 °F\nTechnology: Li-ion"));
    }

    @Test
    public void personalizeTabOpensWallpaperRingtonesAndCallerTunes() {
        // Registers the live wallpaper picker that the Live Wallpapers row starts.
        wallpaperPicker();
        // The account type is known once My Account has signed in.
        StartHarness.launch(SelfHelp.class);
        Activity personalize = tab(StartHarness.launch(MyDeviceLauncherActivity.class), R.id.button3);
        String text = AccountData.screenText(personalize);
        assertTrue(text, text.contains("Wallpaper\nChoose a picture for your home screen"));
        assertTrue(text, text.contains("Ringtones"));
        assertTrue(text, text.contains("Caller tunes"));

        // With no Wi-Fi network active, the store rows start a view intent on their web addresses;
        // withWiFiOnTheStoreRowsShowTheWiFiPopupInstead covers Wi-Fi on.
        tap(personalize, "Ringtones");
        assertEquals("http://ringtones.store.example", shadowOf(personalize).getNextStartedActivity().getDataString());
        tap(personalize, "Caller tunes");
        assertEquals("http://pda.tunes.example/index.jsp?source=myaccount",
                shadowOf(personalize).getNextStartedActivity().getDataString());

        tap(personalize, "Wallpaper");
        Activity wallpaper = open(personalize);
        assertTrue(wallpaper instanceof MyDeviceWallpaperActivity);
        // The wallpaper screen holds exactly these two rows, in this order.
        assertEquals("Shop Wallpaper\nLive Wallpapers", AccountData.screenText(wallpaper));
        tap(wallpaper, "Live Wallpapers");
        Intent picker = shadowOf(wallpaper).getNextStartedActivity();
        assertEquals(Intent.ACTION_SET_WALLPAPER, picker.getAction());
        // The live wallpaper row targets the picker package registered by wallpaperPicker().
        assertEquals("com.android.wallpaper.livepicker", picker.getComponent().getPackageName());
    }

    // ---- Call assist ----

    @Test
    public void callAssistActionShowsTheBalanceAndItsRows() {
        // There is no launcher start in these tests, so device() supplies the identity and the
        // battery broadcast the screens read.
        device();
        Intent intent = new Intent(CALLASSIST);
        // Resolving through the package manager proves the manifest's intent filter maps the
        // action to CallAssistActivity, not just that the class exists.
        assertEquals(CallAssistActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Activity assist = Robolectric.buildActivity(CallAssistActivity.class, intent).setup().get();
        // settle lets the balance load before the screen text is read.
        StartHarness.settle();
        String text = AccountData.screenText(assist);
        assertTrue(text, text.contains("Current balance $84.37"));
        assertTrue(text, text.contains("Due on 12-22-26"));
        for (String row : new String[] {"My Account", "Pay now", "My Device", "Customer Care"}) {
            assertTrue(text, text.contains(row));
        }
        tap(assist, "Pay now");
        assertEquals(BillingActivity.class.getName(), shadowOf(assist).getNextStartedActivity().getComponent().getClassName());
        // Choosing a row starts its screen and finishes call assist.
        assertTrue(assist.isFinishing());
    }

    @Test
    public void callInterceptPlaysWhileBluetoothIsConnectedThenOpensCallAssist() {
        device();
        // ShadowMediaPlayer needs MediaInfo for each data source the intercept screen plays.
        clips();
        // The headset is connected before the intercept screen starts.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        idle();
        Activity intercept = Robolectric.buildActivity(CallInterceptActivity.class).setup().get();
        idle();
        View next = intercept.findViewById(R.id.continue_button);
        // The continue button stays hidden while the first clip plays.
        assertFalse(next.isShown());
        assertTrue(AccountData.screenText(intercept).contains("Pay now"));

        // The first clip ends with the headset still connected: the next clip plays.
        playClip();
        assertTrue(next.isShown());
        assertFalse(AccountData.screenText(intercept).contains("Pay now"));

        // With the headset gone, the end of the next clip leaves the intercept screen: it starts
        // call assist and finishes.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        idle();
        playClip();
        Intent assist = shadowOf(intercept).getNextStartedActivity();
        assertEquals(CALLASSIST, assist.getAction());
        assertTrue(intercept.isFinishing());
    }

    // ---- Welcome, survey, debug, remote support ----

    @Test
    public void scheduledWelcomeNotificationOpensTheWelcomeDialog() {
        device();
        // Asked to schedule the welcome (as the SMS receiver does), the alert service sets an alarm.
        startAlertService(new Intent(app, AlertService.class).putExtra("com.valsaro.selfhelp.ALERT.CLIENT", 9));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm is one hour (3600000 ms) ahead, with a minute of slack for the time the test
        // took.
        assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 3600000L) < 60000L);

        // The alarm goes off: the notification is posted, and tapping it opens the dialog.
        startAlertService(shadowOf(alarm.operation).getSavedIntent());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification note = shadowOf(notifications).getNotification(400010);
        Intent tap = shadowOf(note.contentIntent).getSavedIntent();
        Activity welcome = Robolectric.buildActivity(WelcomeDialogActivity.class, tap).setup().get();
        // Building the welcome activity from the notification's content intent cancels
        // notification 400010.
        assertNull(shadowOf(notifications).getNotification(400010));
        String text = AccountData.screenText(welcome);
        assertTrue(text, text.startsWith("Welcome to My Account\nHere is what you can do:\nUsage\nSee your minutes"));
        assertTrue(text, text.endsWith("Remind me later\nDon't show again"));

        tap(welcome, "Remind me later");
        assertTrue(welcome.isFinishing());
        alarm = alarms.getNextScheduledAlarm();
        // Remind me later reschedules the welcome 3 × 86400000 ms = three days ahead, again within
        // a minute.
        assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 3 * 86400000L) < 60000L);
    }

    @Test
    public void surveyPopupAfterAWeekOpensTheSurvey() throws Exception {
        String survey = "http://www.surveymonkey.example/s/selfhelp";
        AccountData.edit(a -> {
            JsonObject conf = new JsonObject();
            conf.addProperty("survey_url", survey);
            a.add("deviceConfig", conf);
        });
        // The first run was 8 days ago, past the week the survey popup waits for.
        MyAccountPersistence.setFirstRanTimestamp(System.currentTimeMillis() - 8 * 86400000L);
        // My Account signs in and fetches the device settings; later the user opens My Device.
        StartHarness.launch(SelfHelp.class);
        Activity help = StartHarness.launch(MyDeviceLauncherActivity.class);
        // The popup comes up on the My Device launch, so the latest dialog is it.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(help.getString(R.string.survey_title), text(popup, R.id.headerId));
        // robolectric is the device model filled into the popup text.
        assertEquals("Tell us how My Account works on your robolectric.", text(popup, R.id.title));
        // button1 accepts the popup, and the survey page is started from it.
        popup.findViewById(R.id.button1).performClick();
        idle();

        Activity page = open(help);
        assertTrue(page instanceof SurveyWebViewActivity);
        assertTrue(AccountData.screenText(page).startsWith("Survey for your robolectric\n" + page.getString(R.string.loading)));
        WebView web = (WebView) page.findViewById(R.id.content);
        // The survey address gets the account's msisdn appended as the c parameter.
        assertEquals(survey + "?c=" + account().get("msisdn").getAsString(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void debugSaveAndResetListenersChangeTheSettingsTheyName() throws Exception {
        device();
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        EditText input = new EditText(debug);
        String[] names = {"UsageUpdateFreq", "PaymentUpdateFreq", "MetricsUpdateFreq", "SuggestRebootFreq"};
        // names and settings pair up by index, so each listener's name must stay at the same
        // position as the getter for the setting it saves.
        LongSupplier[] settings = {MyAccountPersistence::getUsageAlertUpdateFrequency,
                MyAccountPersistence::getPaymentAlertUpdateFrequency, MyAccountPersistence::getMetricsUploadFrequency,
                MyAccountPersistence::getSuggestedRebootPeriod};
        for (int i = 0; i < names.length; i++) {
            // 3600000 + i gives each setting a distinct value, so a listener that writes the wrong
            // setting fails its own assertion.
            input.setText(String.valueOf(3600000 + i));
            debugListener(names[i] + "SaveListener", debug, input).onClick(null, DialogInterface.BUTTON_POSITIVE);
            assertEquals(names[i], 3600000L + i, settings[i].getAsLong());

            // The field is emptied before Reset, so the check proves Reset fills the field back
            // with the setting's current value, 3600000 + i.
            input.setText("");
            debugListener(names[i] + "ResetListener", debug, input).onClick(null, DialogInterface.BUTTON_NEGATIVE);
            assertEquals(names[i], String.valueOf(3600000 + i), input.getText().toString());
        }
    }

    @Test
    public void remoteSupportRowStartsRescueOnceTheTermsAreAccepted() {
        // Without the rescue app installed, the remote support row is left out entirely.
        rescueApp();
        Activity help = StartHarness.launch(MyDeviceLauncherActivity.class);
        // Scrolling to the end brings the last help rows on screen, so their text can be read.
        scrollDown(help);
        assertTrue(AccountData.screenText(help).contains("Remote support\nLet Customer Care see and fix your phone\nAbout My Device"));
        tap(help, "Remote support");
        Activity terms = open(help);
        assertTrue(terms instanceof LogMeInActivity);
        String text = AccountData.screenText(terms);
        assertTrue(text, text.startsWith("Remote support terms\nDuring a remote support session"));
        assertTrue(text, text.endsWith("Accept\nClose"));

        tap(terms, "Accept");
        Intent rescue = shadowOf(terms).getNextStartedActivity();
        // Accepting the terms starts the rescue app's registered activity and finishes the terms
        // screen.
        assertEquals(new ComponentName("com.logmein.rescue", "com.logmein.rescue.RescueApp"), rescue.getComponent());
        assertTrue(terms.isFinishing());
    }

    // ---- Rules the flows rest on ----

    @Test
    public void aPhoneUpLongerThanTheSuggestedPeriodIsAdvisedToRestart() {
        // 7 days 5 h 30 min of uptime passes the 7-day default restart period (604800000 ms) by 5
        // h 30 min. The screen reports that as 5 hours, so partial hours are dropped.
        ShadowSystemClock.advanceBy(Duration.ofDays(7).plusHours(5).plusMinutes(30));
        Activity help = StartHarness.launch(MyDeviceLauncherActivity.class);
        assertEquals(View.VISIBLE, help.findViewById(R.id.ats_reboot_recommendation).getVisibility());
        help.findViewById(R.id.ats_device_restart).performClick();
        String text = AccountData.screenText(open(help));
        assertTrue(text, text.contains("Your phone is 5 hours past its suggested restart time."));
        assertTrue(text, text.contains(help.getString(R.string.ats_restart_advice_paragraph_1)));
    }

    @Test
    public void afterASuggestedRestartHelpAsksWhetherItSolvedTheProblem() {
        device();
        // A restart suggested an hour ago makes Help ask whether the restart solved the problem.
        MyAccountPersistence.setLastSuggestedRebootTime(System.currentTimeMillis() - 3600000L);
        Activity help = StartHarness.launch(MyDeviceLauncherActivity.class);
        View question = help.findViewById(R.id.ats_device_issue_query);
        assertEquals(View.VISIBLE, question.getVisibility());
        tap(help, help.getString(R.string.no));
        assertEquals(View.GONE, question.getVisibility());
        // Answering No hides the question and clears the stored suggestion time to 0.
        assertEquals(0L, MyAccountPersistence.getLastSuggestedRebootTime());
        assertEquals(help.getString(R.string.ats_support_thank_you_title), text(ShadowDialog.getLatestDialog(), R.id.headerId));
    }

    @Test
    public void clearingWithNothingCheckedAsksForASelectionAndDeletesNothing() {
        PhoneLogs logs = PhoneLogs.install();
        Activity help = StartHarness.launch(MyDeviceLauncherActivity.class);
        help.findViewById(R.id.ats_device_storage).performClick();
        Activity storage = open(help);
        tap(storage, storage.getString(R.string.ats_clear_button));
        assertEquals(storage.getString(R.string.ats_device_make_selection_title),
                text(ShadowDialog.getLatestDialog(), R.id.headerId));
        // Nothing was deleted: the 5 calls and 4 texts inserted by onCreate are all still there.
        assertEquals(5, logs.count("calls"));
        assertEquals(4, logs.count("sms"));
    }

    @Test
    public void withoutTheRescueAppTheRemoteSupportRowIsLeftOutAndTheRowsAfterItStay() {
        Activity help = StartHarness.launch(MyDeviceLauncherActivity.class);
        // The list is scrolled to its end so the rows after the place of the missing remote
        // support row are on screen.
        scrollDown(help);
        String text = AccountData.screenText(help);
        assertFalse(text, text.contains("Remote support"));
        assertTrue(text, text.contains("About My Device"));
    }

    @Test
    public void remoteSupportWhileRoamingOnlyExplains() {
        rescueApp();
        Activity help = StartHarness.launch(MyDeviceLauncherActivity.class);
        tap(help, "Remote support");
        // Roaming is set after the tap but before open(), so it is in place when the remote
        // support screen is built and reads it.
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
        Activity panel = open(help);
        assertTrue(AccountData.screenText(panel).startsWith("Roaming\n"));
        tap(panel, "OK");
        assertTrue(panel.isFinishing());
        // The roaming panel only explains; OK finishes it without starting anything.
        assertNull(shadowOf(panel).getNextStartedActivity());
    }

    @Test
    public void withoutASettingsAppOnlyThePhoneInfoToolIsOffered() {
        Activity tools = tab(StartHarness.launch(MyDeviceLauncherActivity.class), R.id.button2);
        String text = AccountData.screenText(tools);
        // No Settings activities are registered here, so the rows that would start them are left
        // out.
        assertFalse(text, text.contains("Wi-Fi"));
        assertTrue(text, text.contains("Phone info"));
    }

    @Test
    public void anUnmountedSdCardIsReportedAsNotAvailable() {
        // An unmounted card is reported as not available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Activity storage = tab(StartHarness.launch(MyDeviceLauncherActivity.class), R.id.button4);
        assertTrue(AccountData.screenText(storage).contains("SD card not available"));
    }

    @Test
    public void withWiFiOnTheStoreRowsShowTheWiFiPopupInstead() {
        Activity personalize = tab(StartHarness.launch(MyDeviceLauncherActivity.class), R.id.button3);
        // Wi-Fi is read when a row is tapped, so it can be switched on after the tab is built.
        wifi(true);
        tap(personalize, "Ringtones");
        assertNull(shadowOf(personalize).getNextStartedActivity());
        assertEquals("Wi-Fi is on", text(ShadowDialog.getLatestDialog(), R.id.headerId));
    }

    @Test
    public void aBadBatteryShowsTheSupportRowOnCallAssist() {
        device();
        // A dead battery adds the Phone support row to call assist, which opens Help.
        battery(BatteryManager.BATTERY_HEALTH_DEAD);
        Activity assist = Robolectric.buildActivity(CallAssistActivity.class, new Intent(CALLASSIST)).setup().get();
        StartHarness.settle();
        tap(assist, "Phone support");
        assertEquals(HelpActivity.class.getName(), shadowOf(assist).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inAirplaneModeCallInterceptCallsTheShortCodeAtOnce() {
        device();
        // In airplane mode the intercept screen starts a call to the short code at once, instead
        // of playing clips, and finishes.
        Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        Activity intercept = Robolectric.buildActivity(CallInterceptActivity.class).setup().get();
        Intent call = shadowOf(intercept).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:%23646%23", call.getDataString());
        assertTrue(intercept.isFinishing());
    }

    @Test
    public void aPageOutsideTheSurveyCompletesItAndClosesTheScreen() {
        device();
        Activity page = Robolectric.buildActivity(SurveyWebViewActivity.class,
                new Intent(app, SurveyWebViewActivity.class).putExtra("URL", "http://www.surveymonkey.example/s/x")).setup().get();
        WebView web = (WebView) page.findViewById(R.id.content);
        // A page inside the survey keeps the screen open; the first page outside it finishes the
        // screen and records the survey as completed.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://www.surveymonkey.example/s/x", null);
        assertFalse(page.isFinishing());
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://www.example.com/thanks", null);
        assertTrue(page.isFinishing());
        assertTrue(MyAccountPersistence.getSurveyCompleted());
    }

    @Test
    public void aDebugValueThatIsNoNumberIsRefusedAndTheFieldShowsTheSetting() throws Exception {
        device();
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        EditText input = new EditText(debug);
        input.setText("weekly");
        debugListener("SuggestRebootFreqSaveListener", debug, input).onClick(null, DialogInterface.BUTTON_POSITIVE);
        // The non-number is refused, so the setting stays at its 604800000 ms (7 days) default,
        // and the field is set back to show that value.
        assertEquals(604800000L, MyAccountPersistence.getSuggestedRebootPeriod());
        assertEquals("604800000", input.getText().toString());
    }

    // ---- Host parts and helpers ----

    /** The device without a launcher start: identity, and the sticky battery broadcast. */
    private void device() {
        // prepareDevice supplies what the screens read in place of a launcher start, and battery()
        // adds the sticky battery intent.
        StartHarness.prepareDevice();
        battery(BatteryManager.BATTERY_HEALTH_GOOD);
    }

    /**
     * The broadcast is sticky, so a later registerReceiver for ACTION_BATTERY_CHANGED gets this
     * last intent. It reports level 80 of scale 100, unplugged, 4000 mV, 25.0 °C and discharging,
     * with the given health.
     */
    private void battery(int health) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0).putExtra(BatteryManager.EXTRA_VOLTAGE, 4000)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 250).putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
    }

    private void wifi(boolean on) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network becomes a connected Wi-Fi network or a mobile one; only the type
        // differs between the two cases.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, on ? android.net.ConnectivityManager.TYPE_WIFI
                        : android.net.ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }

    /** The phone's Settings app, with the screens the Tools tab opens. */
    private void settingsApp() {
        // Each action gets a Settings activity named after its last dotted part, e.g.
        // android.settings.WIFI_SETTINGS becomes com.android.settings.Settings$WIFI_SETTINGS.
        String[] actions = {Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_BLUETOOTH_SETTINGS,
                Settings.ACTION_LOCATION_SOURCE_SETTINGS, Settings.ACTION_DISPLAY_SETTINGS};
        for (String action : actions) {
            activity("com.android.settings", "com.android.settings.Settings$" + action.substring(action.lastIndexOf('.') + 1),
                    "Settings", action);
        }
        // The mobile network settings are answered by a separate package under ACTION_MAIN.
        activity("com.android.phone", "com.android.phone.Settings", "Mobile networks", Intent.ACTION_MAIN);
    }

    private void wallpaperPicker() {
        activity("com.android.wallpaper.livepicker", "com.android.wallpaper.livepicker.LiveWallpaperActivity",
                "Live wallpapers", Intent.ACTION_SET_WALLPAPER);
    }

    private void rescueApp() {
        activity("com.logmein.rescue", "com.logmein.rescue.RescueApp", "Rescue", Intent.ACTION_MAIN);
    }

    private void activity(String pkg, String cls, String label, String action) {
        // Registers an exported activity and an intent filter for one action with the shadow
        // package manager, so resolveActivity and startActivity can find it.
        ActivityInfo info = new ActivityInfo();
        info.packageName = pkg;
        info.name = cls;
        info.nonLocalizedLabel = label;
        info.exported = true;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        PackageInfo installed = new PackageInfo();
        installed.packageName = pkg;
        installed.applicationInfo = info.applicationInfo;
        // Several activities share the Settings package, so the package is installed only once.
        if (!installed(pkg)) {
            shadowOf(app.getPackageManager()).installPackage(installed);
        }
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, cls), new IntentFilter(action));
    }

    private boolean installed(String pkg) {
        try {
            app.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A mounted SD card with its size. */
    private static File sdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        sd.mkdirs();
        // 1,000,000 blocks × 4096 bytes ≈ 3.81 GiB, the SD card size the Storage tab shows.
        ShadowStatFs.registerStats(sd, 1000000, 900000, 900000);
        return sd;
    }

    private static void file(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file is written full of zero bytes; only its length matters for the folder sizes
            // shown.
            out.write(new byte[size]);
        }
    }

    /** The four call-intercept clips as the media service knows them: one second each. */
    private static void clips() {
        // MediaInfo(1000, 0) gives each clip a one-second duration and no preparation delay.
        for (int clip : new int[] {R.raw.first_amr, R.raw.second_amr, R.raw.third_amr, R.raw.fourth_amr}) {
            // The data source must match the android.resource URI of the raw clip that the
            // intercept screen plays, or its media info is not found.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.valsaro.selfhelp/" + clip),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /** Lets the clip that is playing run to its end. */
    private static void playClip() {
        idle();
        // 1500 ms of main-looper time is more than the 1000 ms clip, so its completion fires;
        // idling before and after runs the work posted around it.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        idle();
    }

    private void startAlertService(Intent intent) {
        // create() followed by startCommand(0, 1) runs onStartCommand with the intent, as
        // startService would.
        Robolectric.buildService(AlertService.class, intent).create().startCommand(0, 1);
        idle();
    }

    private static DialogInterface.OnClickListener debugListener(String name, DebugActivity debug, EditText input)
            throws ReflectiveOperationException {
        // The listeners are loaded by name from the debug package so one helper serves all eight
        // Save and Reset listeners; setAccessible allows a non-public constructor to be used.
        Constructor<?> make = Class.forName("com.valsaro.selfhelp.debug." + name)
                .getDeclaredConstructor(DebugActivity.class, EditText.class);
        make.setAccessible(true);
        return (DialogInterface.OnClickListener) make.newInstance(debug, input);
    }

    private static JsonObject account() {
        return com.valsaro.standin.StandInServer.account();
    }

    private String asset(String url) throws Exception {
        try (InputStream in = app.getAssets().open(url.substring("file:///android_asset/".length()))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static WebView findWebView(Activity screen) {
        return findWebView(screen.getWindow().getDecorView());
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            // A WebView counts only while shown, so one that is built but hidden or not yet
            // attached yields null.
            return view.isShown() ? (WebView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps the row, button or list item that shows the text, as a user would. */
    private static void tap(Activity screen, String text) {
        // The search looks at shown views only; if nothing matches, the lists are scrolled to
        // their end and searched once more.
        View view = AccountData.shownViewWithText(screen.getWindow().getDecorView(), text);
        if (view == null) {
            scrollDown(screen);
            view = AccountData.shownViewWithText(screen.getWindow().getDecorView(), text);
        }
        assertNotNull("nothing shows " + text, view);
        // The loop walks up from the view to the first ancestor that is a list row or has a click
        // listener. List rows go through performItemClick so that the list's item listener fires.
        for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            if (view.hasOnClickListeners()) {
                view.performClick();
                idle();
                return;
            }
        }
        // Neither the view nor any ancestor reacts to a tap.
        throw new AssertionError(text + " cannot be tapped");
    }

    /** Scrolls the screen's lists to their last rows. */
    private static void scrollDown(Activity screen) {
        scrollDown(screen.getWindow().getDecorView());
        idle();
    }

    private static void scrollDown(View view) {
        // Lists are scrolled by selecting their last position, count − 1; other groups are
        // searched for lists among their children.
        if (view instanceof AdapterView) {
            ((AdapterView<?>) view).setSelection(((AdapterView<?>) view).getCount() - 1);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollDown(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static Activity tab(Activity from, int button) {
        // The tab's button starts its activity, which is then built like any started screen.
        from.findViewById(button).performClick();
        return open(from);
    }

    /** Opens the activity the screen started last, as the system would. */
    private static Activity open(Activity from) {
        // getNextStartedActivity removes the intent, and AccountData.activityClass names the class
        // to build; setup() takes the activity through create, start and resume.
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(AccountData.activityClass(next), next).setup().get();
        idle();
        return activity;
    }

    /** Lets the screen's local background work (its AsyncTasks and threads) finish. */
    private static void idle() {
        // The loop runs 20 rounds of main-looper idling and a 25 ms sleep, about half a second in
        // all, so results posted from other threads run in a later round.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and leaves the remaining rounds unrun.
                return;
            }
        }
    }

    /**
     * Host part: the phone's call log and message stores, which the app counts and deletes from.
     * Calls: 2 outgoing, 2 incoming, 1 missed; text messages: 4, one of them locked; picture
     * messages: 2.
     */
    public static class PhoneLogs extends ContentProvider {
        /**
         * An in-memory database holding the calls, sms and mms tables, filled by onCreate.
         */
        private SQLiteDatabase db;

        /**
         * install() calls onCreate itself, since the system does not create this provider. The
         * same instance is registered for three authorities, and table() picks the table per
         * request.
         */
        static PhoneLogs install() {
            PhoneLogs logs = new PhoneLogs();
            logs.onCreate();
            ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, logs);
            ShadowContentResolver.registerProviderInternal("sms", logs);
            ShadowContentResolver.registerProviderInternal("mms", logs);
            return logs;
        }

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database, so each install starts from the same fresh
            // rows.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table calls (number text, date integer, type integer)");
            db.execSQL("create table sms (locked integer)");
            db.execSQL("create table mms (locked integer)");
            int[] types = {CallLog.Calls.OUTGOING_TYPE, CallLog.Calls.OUTGOING_TYPE, CallLog.Calls.INCOMING_TYPE,
                    CallLog.Calls.INCOMING_TYPE, CallLog.Calls.MISSED_TYPE};
            for (int i = 0; i < types.length; i++) {
                // Each call gets a different last digit i and is one hour older than the one
                // before.
                db.execSQL("insert into calls values ('206555010" + i + "', " + (System.currentTimeMillis() - i * 3600000L)
                        + ", " + types[i] + ")");
            }
            // The fourth text is marked locked, the one the storage test expects to remain after a
            // clear.
            db.execSQL("insert into sms values (0), (0), (0), (1)");
            db.execSQL("insert into mms values (0), (0)");
            return true;
        }

        int count(String table) {
            return (int) android.database.DatabaseUtils.queryNumEntries(db, table);
        }

        private static String table(Uri uri) {
            // The call log authority maps to the calls table; the sms and mms authorities double
            // as their own table names.
            return CallLog.AUTHORITY.equals(uri.getAuthority()) ? "calls" : uri.getAuthority();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Rows are deleted with the caller's selection and no filter added here, so which rows
            // remain is decided by that selection.
            return db.delete(table(uri), selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert and update throw, so any write other than a delete through these authorities
            // fails the test.
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }
}
