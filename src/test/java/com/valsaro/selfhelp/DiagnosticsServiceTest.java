/*
 * Tests the diagnostics engine end to end under Robolectric: a run started from the health tab or
 * fired by the schedule's alarm lands in HistoryDatabase with an HTML report, package and call
 * broadcasts reach PackagesReceiver and TaskService, and boot, time and SIM broadcasts re-arm the
 * alarm or clear the history. Robolectric records started services without running them, so the
 * helpers take the started TaskService intent off the application's queue and run it by hand. Work
 * then continues off the test thread, so results are awaited with waitFor, which idles the main
 * looper between checks.
 */
package com.valsaro.selfhelp;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.valsaro.pr.mytmobile.MyTMobileActivity;
import com.valsaro.pr.mytmobile.diagnostics.apptracker.PackageEvent;
import com.valsaro.pr.mytmobile.diagnostics.database.HistoryDatabase;
import com.valsaro.pr.mytmobile.diagnostics.diagnostic.DiagnosticService;
import com.valsaro.pr.mytmobile.diagnostics.receiver.PackagesReceiver;
import com.valsaro.pr.mytmobile.diagnostics.report.ReportGenerator;
import com.valsaro.pr.mytmobile.diagnostics.schedule.RegularDiagnosticPeriod;
import com.valsaro.pr.mytmobile.diagnostics.service.TaskService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.DiagnosticsManager;
import unnamed.TestNames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Device Health engine: runs stored in the history, the report, the schedule's alarm and the receivers. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsServiceTest {
    private static final int HEALTH = 3;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newInstall() throws Exception {
        AccountData.reset();
        // Declares the telephony feature, which Robolectric's package manager otherwise reports as
        // absent.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper so posted work
        // completes; the final assert fails the test if the condition never holds.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.call());
    }

    /**
     * Reads the history again on each call, so waitFor conditions see newly stored runs.
     */
    private List<HistoryDatabase.Run> runs() throws Exception {
        return HistoryDatabase.getInstance(app).getRuns();
    }

    /** Delivers a broadcast and runs the task service with the intent its receiver started. */
    private void broadcastToTaskService(Intent broadcast) {
        app.sendBroadcast(broadcast);
        // Idling delivers the broadcast to its receivers before the started service is looked up.
        ShadowLooper.idleMainLooper();
        startTaskService();
    }

    /** Runs the task service with the intent a receiver started it with (other receivers may start their own services). */
    private void startTaskService() {
        // Skips intents for other services started by other receivers; if none is for TaskService,
        // started ends up null and the service is built with no intent.
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !TaskService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // Creates the service and delivers one start with flags 0 and start id 1.
        Robolectric.buildService(TaskService.class, started).create().startCommand(0, 1);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void aRunFromTheDeviceHealthTabIsStoredInTheHistoryAndItsReportIsBuilt() throws Exception {
        MyTMobileActivity main = (MyTMobileActivity) StartHarness.launch(MyTMobileActivity.class);
        main.getTabHost().setCurrentTab(HEALTH);
        StartHarness.settle();
        waitFor(() -> runs().size() == 1);
        HistoryDatabase.Run run = runs().get(0);
        assertEquals("SUCCESS", run.getResults().get(TestNames.BATTERY_LEVEL).getStatus().name());
        // A stored run carries a positive completion time.
        assertTrue(run.getCompletionTime() > 0);

        // The report file is read back as UTF-8 and must hold the title, the battery-level test's
        // label and an element whose text is exactly SUCCESS.
        String report = new String(Files.readAllBytes(new ReportGenerator(app).getReport(run).toPath()), StandardCharsets.UTF_8);
        assertTrue(report.contains(app.getString(R.string.diagnostics_report_title)));
        assertTrue(report.contains(app.getString(run.getResults().get(TestNames.BATTERY_LEVEL).getTestInfo().getTestLabelResId())));
        assertTrue(report.contains(">SUCCESS<"));
    }

    @Test
    public void aScheduledRunFiresFromItsAlarmAndSuggestsLookingAtItsAlerts() throws Exception {
        // Battery at 5 of 100, 25.0 °C and good health, so the battery-level result is FAILURE.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 5)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 250)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
        // A daily period arms one alarm, which must trigger after now and within one day.
        DiagnosticsManager.getInstance(app).getScheduler().setPeriod(RegularDiagnosticPeriod.DAILY);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        long now = System.currentTimeMillis();
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);

        // The alarm's pending intent is read back and given to DiagnosticService, as if the alarm
        // had gone off.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildService(DiagnosticService.class, fired).create().startCommand(0, 1);
        // Waits until the run is stored while exactly one alarm is scheduled.
        waitFor(() -> runs().size() == 1 && alarms().getScheduledAlarms().size() == 1);
        assertEquals("FAILURE", runs().get(0).getResults().get(TestNames.BATTERY_LEVEL).getStatus().name());
        // The run's report is written to files/reports/report_<run id>.html.
        assertTrue(new File(new File(app.getFilesDir(), "reports"), "report_" + runs().get(0).getId() + ".html").exists());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).size() == 1);
        // The suggestion opens the Device Health tab.
        MyTMobileActivity main = (MyTMobileActivity) AccountData.start(shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent());
        StartHarness.settle();
        assertEquals(HEALTH, main.getTabHost().getCurrentTab());
    }

    @Test
    public void packageBroadcastsAreTrackedAndACareCallRunsTheDiagnostics() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.games.example";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(app.getPackageManager()).installPackage(game);
        // Robolectric does not match the manifest's package-scheme filter: the receiver gets the broadcasts directly.
        new PackagesReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.games.example")));
        // Each onReceive here starts TaskService, which must be run by hand for the event to be
        // recorded.
        startTaskService();
        new PackagesReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.games.example")));
        startTaskService();
        // Both the added and the removed events are recorded; their order is not fixed, so the
        // check below accepts REMOVED at either index.
        waitFor(() -> HistoryDatabase.getInstance(app).getPackageEvents(0).size() == 2);
        List<PackageEvent> events = HistoryDatabase.getInstance(app).getPackageEvents(0);
        assertEquals("com.games.example", events.get(0).getApp().getPackageName());
        assertTrue(events.get(0).getActionType() == PackageEvent.EventType.REMOVED
                || events.get(1).getActionType() == PackageEvent.EventType.REMOVED);
        // An update's own removal is not an app removed.
        new PackagesReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.games.example"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        // No service starts for a removal that is part of a replacement.
        assertNull(shadowOf(app).getNextStartedService());

        // Of the three numbers, the first starts a service and the second starts none; the third
        // goes through TaskService and leads to DiagnosticService in NORMAL mode.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "+1 (800) 555-0100"));
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(app).getNextStartedService());
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "555-1234"));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());
        broadcastToTaskService(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "611"));
        // Peeks first so the wait leaves the intent in the queue for the next line to take.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent diagnostic = shadowOf(app).getNextStartedService();
        assertEquals(DiagnosticService.class.getName(), diagnostic.getComponent().getClassName());
        assertEquals("NORMAL", diagnostic.getStringExtra("diagnosticMode"));
    }

    @Test
    public void bootAndTimeChangesArmTheScheduleAndAnotherSimClearsTheHistory() throws Exception {
        // Boot arms the schedule's single alarm.
        broadcastToTaskService(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> alarms().getScheduledAlarms().size() == 1);
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarms().getNextScheduledAlarm().operation);
        assertEquals(0, alarms().getScheduledAlarms().size());
        broadcastToTaskService(new Intent(Intent.ACTION_TIME_CHANGED));
        waitFor(() -> alarms().getScheduledAlarms().size() == 1);

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSubscriberId("310260000000001");
        // A loaded SIM with a subscriber id stores that id in the "core" preferences.
        broadcastToTaskService(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
        waitFor(() -> app.getSharedPreferences("core", Context.MODE_PRIVATE).contains("sim_subscriber_id"));
        // A run added directly, with an empty result map, so there is history for the next SIM
        // events to keep or clear.
        HistoryDatabase.getInstance(app).addRun(1000L, new java.util.LinkedHashMap<>());
        // The same SIM again keeps the history; another one clears it.
        broadcastToTaskService(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
        // A fixed wait, because nothing should change here and there is no condition to poll.
        Thread.sleep(500);
        assertEquals(1, runs().size());
        // A different subscriber id on the next loaded SIM empties the history.
        shadowOf(phone).setSubscriberId("310260000000999");
        broadcastToTaskService(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
        waitFor(() -> runs().isEmpty());
    }
}
