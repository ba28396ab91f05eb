/*
 * Covers the IQ toggle opt-in and what its answers lead to: the saved choices and their summary
 * screen, the statistics and feedback uploads that StandInServer records, the broadcast that turns
 * diagnostics off, the rescheduled upload after boot, the Issue Assist service's coverage and
 * throughput reports with the history list, and the daily analytics upload. Each test starts from
 * a reset account and launches MyTMobileActivity through optIn. That helper answers
 * IQToggleActivity's screens with the given buttons and hands its result back. Background work is
 * followed by polling with await, which idles the main looper between checks. Uploads are read
 * back from the account JSON through received.
 */
package com.valsaro.selfhelp;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valsaro.pr.mytmobile.MyTMobileActivity;
import com.valsaro.pr.mytmobile.agents.periodic.scheduler.PeriodicTaskScheduler;
import com.valsaro.pr.mytmobile.iqtoggle.receivers.BootCompletedReceiver;
import com.valsaro.pr.mytmobile.iqtoggle.services.ActionsIntentService;
import com.valsaro.pr.mytmobile.iqtoggle.ui.IQToggleActivity;
import com.valsaro.pr.mytmobile.iqtoggle.ui.OptInSummary;
import com.valsaro.pr.mytmobile.issueassist.base.service.IssueAssistService;
import com.valsaro.pr.mytmobile.ui.NetworkIssueAssistActivity;
import com.valsaro.pr.mytmobile.ui.NetworkIssueAssistFeedbackActivity;
import com.valsaro.pr.mytmobile.ui.NetworkIssueAssistHistoryActivity;
import com.valsaro.pr.mytmobile.ui.WhatsNewActivity;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;
import com.valsaro.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import org.jraf.android.backport.switchwidget.SwitchPreference;

import unnamed.AnalyticsEventStore;
import unnamed.EventCode;
import unnamed.IssueAssistStore;
import unnamed.StatisticsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Network Issue Assist, the IQ toggle's opt-in and statistics upload, and the daily analytics upload. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class IssueAssistTest {

    /**
     * Runs before each test, so every test is a first start that asks for the opt-in.
     */
    @Before
    public void newInstall() throws Exception {
        AccountData.reset();
    }

    /**
     * The application context, used for the stores, system services, preferences and broadcasts.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits (at most 20 s) until the background work the condition depends on is done. */
    private static void await(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, 20 s from now; on timeout the assertion message names
        // what was awaited.
        long end = System.currentTimeMillis() + 20000;
        // The condition is read through holds, so a read that throws counts as not yet done
        // instead of failing the test.
        while (!holds(condition)) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt returns at once, without the final idle and without failing.
                return;
            }
        }
        // One more idle after the condition holds, so UI work posted by the finished job runs
        // before the assertions.
        ShadowLooper.idleMainLooper();
    }

    /** False also while the condition cannot be read yet (the stand-in is writing its data file). */
    private static boolean holds(BooleanSupplier condition) {
        try {
            // Only runtime exceptions are swallowed; an AssertionError thrown inside the condition
            // still ends the test.
            return condition.getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static JsonArray received(String list) {
        // Reads the account again on each call, so the list reflects whatever the server has
        // stored by then.
        return StandInServer.account().getAsJsonObject("issueAssist").getAsJsonArray(list);
    }

    /** The first start opens the opt-in; each screen's button is tapped in turn. */
    private static Activity optIn(boolean... accept) {
        // On a fresh install the first start asks for the opt-in with startActivityForResult, and
        // the request's intent is reused to build IQToggleActivity.
        Activity main = StartHarness.launch(MyTMobileActivity.class);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(IQToggleActivity.class.getName(), request.getComponent().getClassName());
        ActivityController<IQToggleActivity> toggle = Robolectric.buildActivity(IQToggleActivity.class, request).setup();
        for (boolean a : accept) {
            // true taps accept and false taps decline, one screen per answer; the answer count
            // must match the screens shown, for example a single decline of diagnostics ends the
            // flow.
            toggle.get().findViewById(a ? R.id.button_accept : R.id.button_decline).performClick();
            ShadowLooper.idleMainLooper();
        }
        // The toggle must be finishing after the last answer, so too few answers fail here.
        assertTrue(toggle.get().isFinishing());
        // Whatever the answers, the main activity gets RESULT_OK with no data; the first test
        // shows that What's New follows this result.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        return main;
    }

    /** Device Support's "Network Issue Assist" row, then the row of that screen with the given text. */
    private static Activity openIssueAssistRow(Activity main, int row) {
        ((MyTMobileActivity) main).getTabWidget().getChildTabViewAt(4).performClick();
        // Tab index 4 is the Device Support tab; settle lets its screen come up before its rows
        // are searched.
        StartHarness.settle();
        View root = shown(main).getWindow().getDecorView();
        // When "Network Issue Assist" is not shown directly, it sits under the technical support
        // row, which is opened first.
        if (AccountData.shownViewWithText(root, AccountData.string(R.string.network_issue_assist)) == null) {
            click(AccountData.shownViewWithText(root, AccountData.string(R.string.technical_support)));
        }
        click(AccountData.shownViewWithText(root, AccountData.string(R.string.network_issue_assist)));
        // After the click, the assist screen is the top of the tab's stack.
        Activity assist = shown(main);
        assertTrue(assist instanceof NetworkIssueAssistActivity);
        // The row is found by the text of the given string resource, so row takes a string id, not
        // a position.
        click(AccountData.shownViewWithText(assist.getWindow().getDecorView(), AccountData.string(row)));
        return shown(main);
    }

    private static Activity shown(Activity main) {
        // The main activity's current tab is a StackActivityGroup, and its current activity is the
        // screen on top of that tab.
        return ((StackActivityGroup) ((MyTMobileActivity) main).getCurrentActivity()).getCurrentActivity();
    }

    private static void click(View view) {
        // The matched view is often a text inside a row, so the loop climbs to the nearest
        // ancestor that has a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        StartHarness.settle();
    }

    private static void runStartedService(Class<?> type) {
        // Started services are queued on the application's shadow; the loop takes entries until
        // one names the requested class, and the entries skipped on the way are dropped.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started != null && (started.getComponent() == null || !started.getComponent().getClassName().equals(type.getName()))) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // A null here means the queue ran out before the wanted service was found.
        assertTrue("not started: " + type.getSimpleName(), started != null);
        if (type == IssueAssistService.class) {
            // Builds the service from the started intent and runs one start command on it; any
            // type other than IssueAssistService goes to the ActionsIntentService branch.
            Robolectric.buildService(IssueAssistService.class, started).create().startCommand(0, 1);
        } else {
            Robolectric.buildService(ActionsIntentService.class, started).create().startCommand(0, 1);
        }
    }

    @Test
    public void theOptInIsSavedShownInTheSummaryAndUploadedThenWhatsNewShows() {
        // Accepts diagnostics and assist and declines offers; the statistic's diagnostics and
        // location flags come out true and offers false, matching the summary's switches below.
        Activity main = optIn(true, true, false);
        // What's New follows once the opt-in has returned.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WhatsNewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(IssueAssistStore.isEnabled(app()));

        // The opt-in started ActionsIntentService; running it sends the statistic, and the
        // server's list then grows to one.
        runStartedService(ActionsIntentService.class);
        await("statistics upload", () -> received("statistics").size() == 1);
        JsonObject statistic = received("statistics").get(0).getAsJsonObject();
        assertTrue(statistic.get("diagnostics").getAsBoolean() && statistic.get("location").getAsBoolean());
        assertFalse(statistic.get("offers").getAsBoolean());

        // The summary screen is built fresh, so its switches show the stored choices.
        PreferenceActivity summary = Robolectric.buildActivity(OptInSummary.class).setup().get();
        assertTrue(((SwitchPreference) summary.findPreference("key_diagnostics")).isChecked());
        assertTrue(((SwitchPreference) summary.findPreference("key_assist")).isChecked());
        assertFalse(((SwitchPreference) summary.findPreference("key_offers")).isChecked());
    }

    @Test
    public void withoutDiagnosticsNothingElseIsAskedAndIssueAssistStaysOff() {
        // A single decline of diagnostics finishes the opt-in, which optIn's finishing check
        // confirms.
        optIn(false);
        assertFalse(IssueAssistStore.isEnabled(app()));
        PreferenceActivity summary = Robolectric.buildActivity(OptInSummary.class).setup().get();
        assertFalse(((SwitchPreference) summary.findPreference("key_diagnostics")).isChecked());
        assertFalse(((SwitchPreference) summary.findPreference("key_assist")).isChecked());
    }

    @Test
    public void theDiagnosticsBroadcastTurnsItAllOffOnceAndBootSchedulesTheUnsentUpload() {
        optIn(true, true, true);
        // The same intent, with Enable set to false, is sent twice to show that the second
        // broadcast changes nothing.
        Intent off = new Intent("com.carrieriq.tmobile.ENABLECURRENTSTATUS").putExtra("Enable", false);
        app().sendBroadcast(off);
        // Idling after each broadcast lets its receiver run before the next one is sent.
        ShadowLooper.idleMainLooper();
        app().sendBroadcast(off);
        ShadowLooper.idleMainLooper();
        // The opt-in's statistic and one for the change; the repeated broadcast changes nothing.
        assertEquals(2, StatisticsStore.get(app()).count());
        PreferenceActivity summary = Robolectric.buildActivity(OptInSummary.class).setup().get();
        assertFalse(((SwitchPreference) summary.findPreference("key_diagnostics")).isChecked());
        assertFalse(((SwitchPreference) summary.findPreference("key_assist")).isChecked());
        assertFalse(((SwitchPreference) summary.findPreference("key_offers")).isChecked());

        // ActionsIntentService was not run in this test, so statistics remain unsent; on boot the
        // receiver schedules an alarm whose pending intent targets ActionsIntentService.
        new BootCompletedReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Takes the intent saved in the next scheduled alarm's pending intent.
        Intent retry = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ActionsIntentService.class.getName(), retry.getComponent().getClassName());
    }

    @Test
    public void theServiceReportsLostCoverageAndMeasuresThroughputAndHistoryListsTheReports() {
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimSerialNumber("8901260123456789012");
        // With no history yet, the history screen closes itself.
        assertTrue(Robolectric.buildActivity(NetworkIssueAssistHistoryActivity.class).create().get().isFinishing());
        Activity main = optIn(true, true, true);
        // With assist accepted, the opt-in started IssueAssistService; running it makes it watch
        // the phone state.
        runStartedService(IssueAssistService.class);
        // Waits until the service has registered its phone-state listener, since state changes
        // made before that would not reach it.
        await("coverage watch", () -> shadowOf(tm).getListener() != null);
        // In service, out of service, then in service again: one loss of coverage followed by its
        // return.
        ServiceState state = new ServiceState();
        state.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(tm).setServiceState(state);
        ServiceState lost = new ServiceState();
        lost.setState(ServiceState.STATE_OUT_OF_SERVICE);
        shadowOf(tm).setServiceState(lost);
        shadowOf(tm).setServiceState(state);
        // Coverage is back: the service is started again to measure the throughput.
        runStartedService(IssueAssistService.class);
        // Waits for a positive upload byte count; the download count must then be exactly 262144.
        await("throughput", () -> app().getSharedPreferences("issue_assist_throughput", 0).getLong("ACTIVE_UPLOAD_bytes", -1) > 0);
        assertEquals(262144, app().getSharedPreferences("issue_assist_throughput", 0).getLong("ACTIVE_DOWNLOAD_bytes", -1));

        // A measurement that cannot connect records a data session setup failure.
        IssueAssistStore.record(app(), EventCode.DATA_SESSION_SETUP_FAILURE);

        // Opens the history through Device Support, so it shows the reports stored in this test.
        Activity history = openIssueAssistRow(main, R.string.network_issue_assist_history);
        ListView list = ((NetworkIssueAssistHistoryActivity) history).getListView();
        // The list's header is row 0.
        await("history", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Row 1 is the no-coverage report from the lost service state and row 2 is the recorded
        // setup failure; with the header the count is 3.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(AccountData.string(R.string.network_issue_assist_error_no_coverage),
                ((TextView) row.findViewById(R.id.issue_type)).getText().toString());
        row = list.getAdapter().getView(2, null, list);
        assertEquals("Data session could not be set up", ((TextView) row.findViewById(R.id.issue_type)).getText().toString());
    }

    @Test
    public void feedbackIsSentAndTheFormReturnsAfterAMinute() {
        // Accepts diagnostics and assist and declines offers, then opens the feedback row of the
        // assist screen.
        Activity feedback = openIssueAssistRow(optIn(true, true, false), R.string.network_issue_leave_feedback);
        assertTrue(feedback instanceof NetworkIssueAssistFeedbackActivity);
        AccountData.type(feedback, R.id.feedback_edit, "Calls drop at home");
        ((ViewGroup) feedback.findViewById(R.id.plugin_container)).getChildAt(1).performClick();
        // Polls the server's account until the sent feedback is stored there.
        await("feedback", () -> received("feedback").size() == 1);
        // The stored feedback carries the action and the typed comment as the app sent them.
        assertEquals(2, received("feedback").get(0).getAsJsonObject().get("mAction").getAsInt());
        assertEquals("Calls drop at home", received("feedback").get(0).getAsJsonObject().get("mComment").getAsString());
        // After sending, the screen shows its thanks text.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.issue_assist_feedback_thanks_text).getVisibility());

        // Within a minute the screen, shown again, still thanks; after it, the form is back.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(feedback);
        // A pause and resume makes the screen decide again between thanks and form; within the
        // minute the form stays hidden.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(feedback);
        assertEquals(View.GONE, feedback.findViewById(R.id.issue_assist_feedback_send_content).getVisibility());
        // A minute passes (the screen reads the wall clock, which the test cannot move).
        IssueAssistStore.setLastFeedbackTime(app(), IssueAssistStore.getLastFeedbackTime(app()) - 61000);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(feedback);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(feedback);
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.issue_assist_feedback_send_content).getVisibility());
        // The form comes back with an empty text field.
        assertEquals("", ((TextView) feedback.findViewById(R.id.feedback_edit)).getText().toString());
    }

    @Test
    public void theDailyAlarmSendsTheStoredEventsOnceAndARefusedUploadKeepsThem() throws Exception {
        // Events recorded during the opt-in stay in the store until an upload takes them.
        optIn(true, true, false);
        int stored = AnalyticsEventStore.loadEvents(app()).length;
        assertTrue(stored > 0);
        // The same intent is delivered for every run below.
        Intent alarm = new Intent(app(), PeriodicTaskScheduler.class).putExtra("alert_id_key", 512);
        new PeriodicTaskScheduler().onReceive(app(), alarm);
        // A successful upload empties the store.
        await("analytics", () -> AnalyticsEventStore.loadEvents(app()).length == 0);
        // Every stored event reached the server.
        assertEquals(stored, received("analyticsEvents").size());
        // A second run with an empty store sends nothing; runAlarm waits for the run's stored
        // time, since the server's list does not change.
        runAlarm(alarm);
        assertEquals(stored, received("analyticsEvents").size());

        // Opening the summary adds an event; the server no longer knows this SIM and refuses the upload: it stays.
        Robolectric.buildActivity(OptInSummary.class).setup();
        // Building the summary screen recorded exactly one new event.
        assertEquals(1, AnalyticsEventStore.loadEvents(app()).length);
        assertEquals("PreferenceSystemManager", AnalyticsEventStore.loadEvents(app())[0].getParameters().get("source"));
        AccountData.edit(a -> a.addProperty("imsi", "310260999999999"));
        runAlarm(alarm);
        // The refused upload keeps the event in the store and adds nothing on the server.
        assertEquals(1, AnalyticsEventStore.loadEvents(app()).length);
        assertEquals(stored, received("analyticsEvents").size());
    }

    /** Delivers the alarm and waits until the run has ended (its time is stored). */
    private static void runAlarm(Intent alarm) {
        // The run is over once the stored time grows past this value, which holds whether or not
        // anything was sent.
        long last = IssueAssistStore.getLastRunTime(app());
        new PeriodicTaskScheduler().onReceive(app(), alarm);
        await("analytics run", () -> IssueAssistStore.getLastRunTime(app()) > last);
    }
}
