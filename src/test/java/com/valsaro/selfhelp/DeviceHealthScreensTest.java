/*
 * Tests under Robolectric the Device Health part of MyTMobileActivity: its test groups, each
 * result screen and the settings or activities it opens, the history and report, the power saver
 * and the diagnostics schedule. Setup turns the device into a phone with known settings, so the
 * diagnostic run finds predictable issues, such as full manual brightness. health() launches the
 * app, opens the tab and waits until the first run is saved in HistoryDatabase. result() then
 * opens one test's screen from its group row, and option() taps a dialog option and returns the
 * action of the activity it started. Because started activities queue up in the application
 * shadow, helpers drain that queue before acting, so the next intent read is the one the action
 * caused.
 */
package com.valsaro.selfhelp;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valsaro.pr.mytmobile.MyTMobileActivity;
import com.valsaro.pr.mytmobile.diagnostics.database.HistoryDatabase;
import com.valsaro.pr.mytmobile.diagnostics.diagnostic.DiagnosticService;
import com.valsaro.pr.mytmobile.diagnostics.report.ReportGenerator;
import com.valsaro.pr.mytmobile.diagnostics.service.TaskService;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.DiagnosticsSchedulerActivity;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.HistoryActivity;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.ReportActivity;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.TestGroupActivity;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.adapter.TestItem;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.TestNames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Device Health screens: the groups, each result screen and its fixes, the history and report, the power saver and the schedule. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceTestsTest.ShadowProcessMemory.class)
public class DeviceHealthScreensTest {
    /**
     * Tab positions in the tab host of the Device Health and Options tabs.
     */
    private static final int HEALTH = 3;
    private static final int OPTIONS = 5;

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Settings written through this resolver are the ones the screens and the power saver read and
     * change.
     */
    private final ContentResolver settings = app.getContentResolver();

    /**
     * Set by health() or directly by tests that skip it; shown(), result() and fromOptions() all
     * read it.
     */
    private MyTMobileActivity main;

    /** A phone with telephony, its usual settings and half-free storage. */
    @Before
    public void newInstall() throws Exception {
        AccountData.reset();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Settings.Global.putInt(settings, Settings.Global.DATA_ROAMING, 0);
        Settings.Global.putInt(settings, "mobile_data", 1);
        // 600000 ms is a 10-minute screen timeout; brightness 255 in manual mode is the full
        // brightness the battery group reports as an issue.
        Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 600000);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 255);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // The data directory gets 1000 blocks in all, 500 free and 500 available, so storage is
        // half free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
        // No sync adapter types are registered.
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]);
        // GPS is off.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    }

    /**
     * Polls up to 300 times, idling the main looper and sleeping 50 ms each time, for about 15
     * seconds in all. A last idle and a final check follow, so a condition that never holds fails
     * the test instead of passing.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.call());
    }

    private List<HistoryDatabase.Run> runs() throws Exception {
        // Callers take index 0 as the latest run; the history test checks that it matches the
        // list's first row.
        return HistoryDatabase.getInstance(app).getRuns();
    }

    /** Starts the app and opens Device Health, whose first visit runs the tests. */
    private Activity health() throws Exception {
        main = (MyTMobileActivity) StartHarness.launch(MyTMobileActivity.class);
        // The first visit to the tab starts the diagnostic run, so the helper waits until exactly
        // one run is saved, then settles so the screen shows its results.
        main.getTabHost().setCurrentTab(HEALTH);
        StartHarness.settle();
        waitFor(() -> runs().size() == 1);
        StartHarness.settle();
        return shown();
    }

    /** The screen the current tab shows. */
    private Activity shown() {
        Activity tab = main.getCurrentActivity();
        // A tab holding a StackActivityGroup shows the top activity pushed into it, so that
        // activity is returned instead of the group.
        return tab instanceof StackActivityGroup ? ((StackActivityGroup) tab).getCurrentActivity() : tab;
    }

    /** Taps a view, as a user can only while it is enabled, and lets the screen settle. */
    private void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        // Fails on a disabled view rather than clicking it, since a user could not tap it.
        assertTrue("disabled " + view, view.isEnabled());
        view.performClick();
        StartHarness.settle();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void dropStarted() {
        // Drains the queue of started activities so that a later nextStarted() returns only what
        // the following action starts.
        while (nextStarted() != null) {
            continue;
        }
    }

    /**
     * Opens a test's result from its row in its group: a dialog screen as the system starts it,
     * other screens as they are pushed into the tab. The Device Health screen must be shown.
     */
    private Activity result(String test) {
        // Battery tests are listed under the battery group, and all other tests under device
        // performance.
        boolean battery = Arrays.asList(TestNames.BATTERY_TESTS).contains(test);
        assertTrue("shown: " + shown(), shown() instanceof com.valsaro.pr.mytmobile.diagnostics.test.ui.DeviceHealthActivity);
        tap(shown(), battery ? R.id.battery_test : R.id.device_performance_test);
        Activity group = shown();
        assertTrue(group instanceof TestGroupActivity);
        ListView list = (ListView) group.findViewById(R.id.test_list);
        // The row is matched by the label of this test's result in the latest run, so the test
        // must have a result there.
        String label = app.getString(lastResult(test).getTestInfo().getTestLabelResId());
        // Intents queued earlier are dropped so the check after the row click sees only an
        // activity that click started.
        dropStarted();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(((TestItem) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                StartHarness.settle();
                Intent dialog = nextStarted();
                // A row that started a dialog activity leaves the group pushed in the tab; popping
                // it brings back the Device Health screen that the next result() call requires.
                if (dialog != null) {
                    ((StackActivityGroup) main.getCurrentActivity()).popActivity();
                }
                Activity screen = dialog == null ? shown() : AccountData.start(dialog);
                // Each result screen carries its test's name in the "testName" extra, so this
                // proves the right screen opened.
                assertEquals(test, screen.getIntent().getStringExtra("testName"));
                return screen;
            }
        }
        // No row had the label, so the group does not list this test.
        throw new AssertionError("no row " + label);
    }

    private TestResult lastResult(String test) {
        try {
            return runs().get(0).getResults().get(test);
        } catch (Exception e) {
            // The checked exception from runs() is wrapped so lastResult can be used inside
            // expressions and lambdas.
            throw new IllegalStateException(e);
        }
    }

    /** Taps a result dialog's option with this label; the action of the activity it started. */
    private String option(Activity dialog, int label) {
        dropStarted();
        // The option is found by its label text anywhere in the dialog's view tree.
        View row = AccountData.viewWithText(dialog.getWindow().getDecorView(), app.getString(label));
        assertNotNull(dialog.getClass().getSimpleName() + " has no " + app.getString(label), row);
        row.performClick();
        StartHarness.settle();
        Intent started = nextStarted();
        // Null when the option started nothing, as with Close, which only finishes the dialog.
        return started == null ? null : started.getAction();
    }

    @Test
    public void theTabRunsTheTestsAndAGroupListsItsResultsIssuesFirst() throws Exception {
        Activity health = health();
        // Once the first run is saved, the screen no longer shows the "not checked" text.
        assertFalse(AccountData.screenText(health).contains(app.getString(R.string.device_health_not_checked)));
        tap(health, R.id.battery_test);
        Activity group = shown();
        ListView list = (ListView) group.findViewById(R.id.test_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TestItem) list.getAdapter().getItem(i)).getTitle());
        }
        // The screen at full brightness is the group's issue; the battery level is among the checked.
        TestResult brightness = lastResult(TestNames.SCREEN_BRIGHTNESS);
        // The list runs: issues header, issue rows, checked header, then checked rows. indexOf
        // gives -1 for a missing title, so issue > 0 also proves the brightness row is present.
        assertEquals(app.getString(R.string.test_group_issues), titles.get(0));
        int issue = titles.indexOf(app.getString(brightness.getTestInfo().getTestLabelResId()));
        assertEquals(brightness.getBriefResultDescription(), ((TestItem) list.getAdapter().getItem(issue)).getSubtitle());
        int checked = titles.indexOf(app.getString(R.string.test_group_checked));
        assertTrue(issue > 0 && checked > issue
                && titles.indexOf(app.getString(lastResult(TestNames.BATTERY_LEVEL).getTestInfo().getTestLabelResId())) > checked);

        // The battery level's dialog shows the level the device reported; Close closes it.
        ((StackActivityGroup) main.getCurrentActivity()).popActivity();
        StartHarness.settle();
        Activity level = result(TestNames.BATTERY_LEVEL);
        // The dialog must show the battery level string formatted with 80.
        assertTrue(AccountData.screenText(level).contains(app.getString(R.string.battery_level_value, 80)));
        option(level, R.string.close);
        assertTrue(level.isFinishing());
    }

    @Test
    public void settingsResultScreensOpenTheirSettingsAndSwitchThem() throws Exception {
        health();
        // Each row is: the test, the label of the option to tap and the intent action that option
        // must start. WALLPAPER has two options; DATA_ROAMING and MOBILE_DATA both open the data
        // roaming settings.
        Object[][] opens = {
            {TestNames.ACCOUNT_SYNC, R.string.fix_account_sync, Settings.ACTION_SYNC_SETTINGS},
            {TestNames.WIFI, R.string.open_wifi_settings, Settings.ACTION_WIFI_SETTINGS},
            {TestNames.WALLPAPER, R.string.open_display_settings, Settings.ACTION_DISPLAY_SETTINGS},
            {TestNames.WALLPAPER, R.string.choose_still_wallpaper, Intent.ACTION_CHOOSER},
            {TestNames.DATA_ROAMING, R.string.fix_roaming, Settings.ACTION_DATA_ROAMING_SETTINGS},
            {TestNames.UNKNOWN_SOURCES, R.string.open_security_settings, Settings.ACTION_SECURITY_SETTINGS},
            {TestNames.OS_VERSION, R.string.check_for_software_updates, Settings.ACTION_DEVICE_INFO_SETTINGS},
            {TestNames.MOBILE_DATA, R.string.fix_mobile_data, Settings.ACTION_DATA_ROAMING_SETTINGS},
        };
        for (Object[] open : opens) {
            // The test name is the failure message, so a mismatch names the row that failed.
            assertEquals(open[0].toString(), open[2], option(result((String) open[0]), (Integer) open[1]));
        }

        // The switches change the device: sync, Wi-Fi, the screen timeout and the brightness.
        Activity sync = result(TestNames.ACCOUNT_SYNC);
        // Sync is read before the tap, so the assertion checks that the switch flipped it,
        // whichever state it began in.
        boolean syncOn = android.content.ContentResolver.getMasterSyncAutomatically();
        tap(sync, R.id.account_sync_switch);
        assertEquals(!syncOn, android.content.ContentResolver.getMasterSyncAutomatically());

        // Bluetooth is forced off first, so turning it on can be seen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        tap(result(TestNames.BLUETOOTH), R.id.bluetooth_switch);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        tap(result(TestNames.WIFI), R.id.wifi_switch);
        assertTrue(wifi.isWifiEnabled());

        tap(result(TestNames.SCREEN_TIMEOUT), R.id.screenTimeout60);
        // The 60-second choice replaces the 600000 ms set up for the new install.
        assertEquals(60000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));

        tap(result(TestNames.SCREEN_BRIGHTNESS), R.id.brightness_auto);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void memoryScreensStopAProcessAndOpenTheRunningApps() throws Exception {
        health();
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, option(result(TestNames.APPS_RUNNING), R.string.running_apps_fix));

        Activity ram = result(TestNames.RAM);
        ListView processes = (ListView) ram.findViewById(R.id.processes);
        // After the stop tap, a new view built for the same position is disabled and reads
        // "stopped", so the stopped state is kept by the adapter, not only by the clicked view.
        View row = processes.getAdapter().getView(1, null, processes);
        row.findViewById(R.id.stopButton).performClick();
        View stopped = processes.getAdapter().getView(1, null, processes).findViewById(R.id.stopButton);
        assertFalse(stopped.isEnabled());
        assertEquals(app.getString(R.string.process_stopped), ((TextView) stopped).getText().toString());
        // Stopping a process also shows a toast.
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storageScreensOpenTheStorageSettingsAndUninstallAnApp() throws Exception {
        // An installed package with 3000 bytes of code and 1000 bytes of cache is registered, so
        // the apps screen lists a row for it.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.games.example";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats sizes = new PackageStats(game.packageName);
        sizes.codeSize = 3000;
        sizes.cacheSize = 1000;
        shadowOf(app.getPackageManager()).addPackage(game, sizes);
        DeviceTestsTest.Rows.install();
        health();
        Activity space = result(TestNames.SPACE);
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, option(space, R.string.open_storage_settings));
        // Opening the storage settings also finishes the space dialog.
        assertTrue(space.isFinishing());
        assertEquals(Intent.ACTION_VIEW, option(result(TestNames.CALL_LOG), R.string.open_call_log));
        assertEquals(Intent.ACTION_MAIN, option(result(TestNames.TEXT_MESSAGES), R.string.open_messaging));

        Activity apps = result(TestNames.APPS_INFO);
        ListView list = (ListView) apps.findViewById(R.id.apps);
        int games = -1;
        // Starts at 1, skipping row 0. Each row's uninstall button is tagged with its package
        // name, and only the matching row is clicked, after draining earlier intents.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.uninstallButton).getTag().equals(game.packageName)) {
                games = i;
                dropStarted();
                row.findViewById(R.id.uninstallButton).performClick();
            }
        }
        Intent uninstall = nextStarted();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The uninstall request targets the package through a "package:" data URI.
        assertEquals("package:" + game.packageName, uninstall.getDataString());
        int before = list.getAdapter().getCount();
        // The user confirms: the app is gone when the screen comes back.
        shadowOf(app.getPackageManager()).deletePackage(game.packageName);
        // After the package is deleted as a confirmed uninstall would do, the tab's activities are
        // paused and resumed so the apps screen rebuilds its list on resume.
        main.getLocalActivityManager().dispatchPause(false);
        main.getLocalActivityManager().dispatchResume();
        assertTrue(games > 0);
        // games > 0 proves the row was found; the list must then be one row shorter.
        assertEquals(before - 1, list.getAdapter().getCount());
    }

    @Test
    public void theHistoryListsTheRunsAndSharesARunsReport() throws Exception {
        health();
        // The run button is enabled only once the first run has finished.
        waitFor(() -> main.findViewById(R.id.run_tests).isEnabled());
        main.findViewById(R.id.run_tests).performClick();
        waitFor(() -> runs().size() == 2);
        StartHarness.settle();
        tap(shown(), R.id.history_button);
        Activity history = shown();
        assertTrue(history instanceof HistoryActivity);
        ListView list = (ListView) history.findViewById(R.id.history_list);
        // One history row per saved run, newest first, each with the run's id as its item id.
        assertEquals(2, list.getAdapter().getCount());
        HistoryDatabase.Run newest = runs().get(0);
        assertEquals(newest.getId(), list.getAdapter().getItemId(0));

        // The item is clicked with the run id as its id, as the list itself would report it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, newest.getId());
        StartHarness.settle();
        Activity report = shown();
        assertTrue(report instanceof ReportActivity);
        // The report screen must load the file ReportGenerator produces for this run.
        File file = new ReportGenerator(app).getReport(newest);
        assertEquals(Uri.fromFile(file).toString(), shadowOf((android.webkit.WebView) report.findViewById(R.id.webView)).getLastLoadedUrl());

        dropStarted();
        tap(report, R.id.share);
        // The share intent may be started after the tap returns, so the test waits until one is
        // queued.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent of type text/html.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/html", send.getType());
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).getCanonicalFile();
        // The canonical path of the shared stream must hold the same bytes as the report file.
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(shared.toPath()));
    }

    /** Opens an Options row's screen, and has the task service load the configuration the screen asked for. */
    private Activity fromOptions(int row) throws Exception {
        main.getTabHost().setCurrentTab(OPTIONS);
        StartHarness.settle();
        dropStarted();
        // Started services are drained too, so the power saver's request is the next service read.
        while (shadowOf(app).getNextStartedService() != null) {
            continue;
        }
        tap(shown(), row);
        // Options rows start separate activities, which are created from the started intent.
        Activity screen = AccountData.start(nextStarted());
        if (screen instanceof com.valsaro.pr.mytmobile.diagnostics.test.ui.PowerSaverActivity) {
            // The power saver asks TaskService to load its configuration. Robolectric only records
            // the start, so the service is built and run here, and the test waits until the Wi-Fi
            // checkbox is enabled as a sign the screen has loaded it.
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals(TaskService.class.getName(), service.getComponent().getClassName());
            Robolectric.buildService(TaskService.class, service).create().startCommand(0, 1);
            waitFor(() -> screen.findViewById(R.id.wifiCheckbox).isEnabled());
        }
        return screen;
    }

    @Test
    public void thePowerSaverKeepsItsFeaturesAndTurnsTheSettingsDownAndBack() throws Exception {
        main = (MyTMobileActivity) StartHarness.launch(MyTMobileActivity.class);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts on, so the power saver can be seen turning it off and back on.
        wifi.setWifiEnabled(true);
        Activity saver = fromOptions(R.id.power_saver_button);
        // Unticking screen timeout leaves it out of the power saver; Done saves the choice and
        // finishes the screen.
        tap(saver, R.id.screenTimeoutCheckbox);
        tap(saver, R.id.optionDone);
        assertTrue(saver.isFinishing());

        saver = fromOptions(R.id.power_saver_button);
        // A new screen reads the saved choices back: screen timeout unticked, Wi-Fi still ticked.
        assertFalse(((CheckBox) saver.findViewById(R.id.screenTimeoutCheckbox)).isChecked());
        assertTrue(((CheckBox) saver.findViewById(R.id.wifiCheckbox)).isChecked());
        tap(saver, R.id.powerSaverSwitch);
        assertFalse(wifi.isWifiEnabled());
        // Brightness drops to 30 percent of 255, which integer arithmetic makes 7650 / 100 = 76.
        // The timeout stays at 600000 because it was unticked.
        assertEquals(30 * 255 / 100, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(600000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));

        tap(saver, R.id.powerSaverSwitch);
        // Switching off restores what was turned down: Wi-Fi on and brightness back to 255.
        assertFalse(((CompoundButton) saver.findViewById(R.id.powerSaverSwitch)).isChecked());
        assertTrue(wifi.isWifiEnabled());
        assertEquals(255, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
    }

    /** The alarm of the next scheduled run, or null. */
    private ShadowAlarmManager.ScheduledAlarm scheduledRun() {
        // Returns the first alarm whose saved intent targets DiagnosticService; alarms for other
        // components are skipped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if (fired.getComponent() != null && DiagnosticService.class.getName().equals(fired.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void theScheduleKeepsItsFrequencyDayAndTimeAndItsAlarmFollows() throws Exception {
        main = (MyTMobileActivity) StartHarness.launch(MyTMobileActivity.class);
        Activity scheduler = fromOptions(R.id.diagnostics_scheduler_button);
        tap(scheduler, R.id.frequencyButton);
        Activity frequency = AccountData.start(nextStarted());
        tap(frequency, R.id.monthly);
        // Choosing monthly finishes the frequency screen straight away.
        assertTrue(frequency.isFinishing());

        tap(scheduler, R.id.timeButton);
        Activity time = AccountData.start(nextStarted());
        GridView days = (GridView) time.findViewById(R.id.dayOfMonthSelector);
        // Grid position 14 is day 15 of the month, as checked below, so positions start at day 1.
        days.getAdapter().getView(14, null, days).performClick();
        // The first Done accepts the day. The time is then set on the picker, and the second Done
        // finishes the screen.
        tap(time, R.id.optionDone);
        TimePicker picker = (TimePicker) time.findViewById(R.id.timePicker);
        picker.setCurrentHour(9);
        picker.setCurrentMinute(30);
        tap(time, R.id.optionDone);
        assertTrue(time.isFinishing());

        Calendar next = Calendar.getInstance();
        // The alarm's trigger time, read in the local calendar, must fall on day 15 at 09:30.
        next.setTimeInMillis(scheduledRun().getTriggerAtMs());
        assertEquals(15, next.get(Calendar.DAY_OF_MONTH));
        assertEquals(9, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, next.get(Calendar.MINUTE));

        // A new screen reads them back; repeating off cancels the alarm.
        scheduler = fromOptions(R.id.diagnostics_scheduler_button);
        assertTrue(scheduler instanceof DiagnosticsSchedulerActivity);
        // The schedule text is built from the monthly string with the day and the formatted time
        // of day.
        assertEquals(app.getString(R.string.diagnostics_time_montly, 15, unnamed.TimeFormatter.format(app, new unnamed.TimeOfDay(9, 30))),
                ((TextView) scheduler.findViewById(R.id.time)).getText().toString());
        tap(scheduler, R.id.repeatingButton);
        // Turning repeating off cancels the DiagnosticService alarm and disables the time button.
        assertNull(scheduledRun());
        assertFalse(scheduler.findViewById(R.id.timeButton).isEnabled());
    }
}
