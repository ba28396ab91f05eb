/*
 * Robolectric tests that drive the app's widgets, listeners and metrics the way the system would:
 * they bind widget ids, open configure screens, send broadcasts and fire alarms. They then check
 * the results in widget views, stores, started activities, notifications and StandInServer's
 * account. Each test starts from the state newInstall sets up. The WidgetHost shadow, installed
 * for the whole class, lets widget(id) return what the app pushed for its provider. Asynchronous
 * loading is waited out with await, which idles the main looper between checks.
 */
package com.valsaro.selfhelp;

import unnamed.FeatureListenerLd;
import org.robolectric.shadows.ShadowInstrumentation;
import android.content.Context;
import android.app.NotificationManager;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valsaro.pr.mytmobile.MyTMobileActivity;
import com.valsaro.pr.mytmobile.data.RichSmsConfig;
import com.valsaro.pr.mytmobile.data.RichSmsData;
import com.valsaro.pr.mytmobile.data.RichSmsData.ButtonConfig;
import com.valsaro.pr.mytmobile.listeners.BinarySMSListener;
import com.valsaro.pr.mytmobile.listeners.PhoneCallListener;
import com.valsaro.pr.mytmobile.listeners.ScreenStateListener;
import com.valsaro.pr.mytmobile.ui.MobileDataWidgetConfigureActivity;
import com.valsaro.pr.mytmobile.ui.RichSmsActivity;
import com.valsaro.pr.mytmobile.ui.UsageWidgetConfigureActivity;
import com.valsaro.pr.mytmobile.widget.MobileDataWidget;
import com.valsaro.pr.mytmobile.widget.UsageWidget;
import com.valsaro.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.EventCode;
import unnamed.IssueAssistStore;
import unnamed.RichSmsPrimaryStore;
import unnamed.RichSmsSecondaryStore;
import unnamed.UsageDataLoader;
import unnamed.UsageDataRefresher;
import unnamed.UsageNotificationSettings;

import static com.valsaro.selfhelp.BackgroundJobsTest.alarm;
import static com.valsaro.selfhelp.BackgroundJobsTest.broadcast;
import static com.valsaro.selfhelp.BackgroundJobsTest.fire;
import static com.valsaro.selfhelp.BackgroundJobsTest.pdu;
import static com.valsaro.selfhelp.BackgroundJobsTest.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tabbed app's widgets, SMS, call, screen, package and connectivity listeners, and the Wi-Fi calling metrics. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsListenersTest.WidgetHost.class)
public class WidgetsListenersTest {

    /** The launcher's part Robolectric lacks: an update for a provider reaches each of its placed widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        /**
         * Robolectric keeps views per widget id, so this override takes every id bound to the
         * provider and hands the same RemoteViews to the per-id update. Without it, an update
         * addressed by provider would leave widget(id) without the app's views. With nothing
         * bound, the id array is empty and the update reaches no view.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * Replaced before every test; the helpers read started activities, started services and
     * notifications through shadows of this application.
     */
    private Application app;

    /**
     * Runs before each test, so AccountData.reset() and StartHarness.prepareDevice() come first
     * and the application is fetched only after them.
     */
    @Before
    public void newInstall() throws Exception {
        AccountData.reset();
        StartHarness.prepareDevice();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Polls up to 100 times, idling the main looper and then sleeping 100 ms, so it waits about 10
     * s at most. It never throws when time runs out, so the caller's next assertion is what fails.
     * StartHarness.settle() runs either way.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        StartHarness.settle();
    }

    /** The launcher binds a new widget and opens its configure screen. */
    private Activity place(int id, Class<?> provider, Class<? extends Activity> configure) {
        // The id must be bound to the provider before the configure activity is built, because the
        // screen receives only the id through EXTRA_APPWIDGET_ID; setup() then takes the activity
        // through create, start and resume.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, new ComponentName(app, provider));
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return Robolectric.buildActivity(configure, intent).setup().get();
    }

    private View widget(int id) {
        // Reads the view the shadow holds for this id, so it shows the last RemoteViews the app
        // pushed.
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    private static String text(View root, int id) {
        // A missing id makes findViewById return null and getText throw NullPointerException; a
        // view that is not a TextView throws ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A tap on the widget opens the app's main screen from the given source. */
    private void assertTapOpensTheApp(View tapped, String source) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // activity, and a later test step does not see this one.
        tapped.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MyTMobileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(source, opened.getStringExtra("source_key"));
    }

    @Test
    public void theDataWidgetPlacedThroughItsScreenShowsTheUsageAndOpensTheApp() throws Exception {
        // Id 7 is arbitrary; the result intent must echo it back, or the launcher would not place
        // the widget.
        Activity configure = place(7, MobileDataWidget.class, MobileDataWidgetConfigureActivity.class);
        // Picks the 4-hours option before pressing next, so the saved preference is not the
        // screen's default.
        configure.findViewById(R.id.widget_data_pref_opt_4_hours).performClick();
        configure.findViewById(R.id.widget_data_pref_next_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(7, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // Runs the services queued so far, then waits for the loader to hold a config before any
        // widget view is read.
        runStartedServices();
        await(() -> UsageDataLoader.getConfig() != null);
        View widget = widget(7);
        // The expected numbers are the default account data's usage and allowance; the error text
        // must stay hidden when the load succeeded.
        assertEquals("2310 MB", text(widget, R.id.widget_data_graphics_throttle_used));
        assertEquals("of 5120 MB", text(widget, R.id.widget_data_graphics_throttle_allowed));
        assertEquals(View.GONE, widget.findViewById(R.id.widget_data_error_text).getVisibility());
        assertTapOpensTheApp(widget.findViewById(R.id.widget_data_container), "mobile_data_widget_src");
    }

    @Test
    public void theDataWidgetUpdatesOnUnlockOnlyOnceItsIntervalHasPassed() throws Exception {
        // The usage server asks to be checked again after 0.0005 h (1.8 s).
        AccountData.edit(a -> a.getAsJsonObject("dataUsageService").addProperty("checkBackIn", 0.0005));
        // The edited account asks for a recheck after 1.8 s, so the timing below depends on that
        // value.
        place(8, MobileDataWidget.class, MobileDataWidgetConfigureActivity.class)
                .findViewById(R.id.widget_data_pref_next_button).performClick();
        runStartedServices();
        await(() -> UsageDataLoader.getConfig() != null);
        // The usage changes on the server only after the first load, so the widget shows 4096 MB
        // only after a second load.
        AccountData.edit(a -> a.getAsJsonObject("usage").addProperty("dataMB", 4096));
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // This unlock comes well inside the 1.8 s interval, so the widget must still show the
        // first load's 2310 MB.
        assertEquals("2310 MB", text(widget(8), R.id.widget_data_graphics_throttle_used));
        // 2000 ms is past the 1.8 s interval, so the next unlock is the one expected to reload.
        Thread.sleep(2000);
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        await(() -> "4096 MB".equals(UsageDataLoader.getConfig().getInternetUsed()));
        assertEquals("4096 MB", text(widget(8), R.id.widget_data_graphics_throttle_used));
    }

    @Test
    public void theUsageWidgetPlacedThroughItsScreenShowsTheUsageDatesAndOpensTheApp() throws Exception {
        // Without a widget id the screen closes at once, and the launcher places nothing.
        Activity none = Robolectric.buildActivity(UsageWidgetConfigureActivity.class).setup().get();
        // The check is made without any await, so the screen must finish during setup itself.
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());

        // Unlike the data widget, nothing is started by hand here: await alone must see the load
        // the configure screen caused.
        Activity configure = place(9, UsageWidget.class, UsageWidgetConfigureActivity.class);
        configure.findViewById(R.id.widget_usage_pref_next_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        await(() -> UsageDataLoader.getConfig() != null);
        View widget = widget(9);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_usage_data_container).getVisibility());
        // The next-bill value comes from the default account data's cycle.
        assertEquals("12/28", text(widget, R.id.widget_usage_new_bill_value));
        // Only the prefix is checked, because the rest is the time of the load.
        assertTrue(text(widget, R.id.widget_usage_header_text).startsWith("Usage as of "));
        assertTapOpensTheApp(widget.findViewById(R.id.widget_usage_data_container), "usage_widget_src");
    }

    /**
     * Builds a message whose title, text and details are all derived from name, so assertions can
     * check "<name> title". It is shown at once, never reminds, and its hash is name + "-hash".
     */
    private static RichSmsData message(String name, String match, int source, ButtonConfig... buttons) {
        return new RichSmsData(name, name + "-hash", RichSmsData.RICH_SMS_DISPLAY_IMMEDIATE, match, null,
                name + " title", name + " text", name + " details", buttons, (long) RichSmsData.REMIND_TIME_NEVER, source);
    }

    @Test
    public void aRichSmsOpensItsMessageAndItsButtonsDoWhatTheySay() throws Exception {
        // The message is stored before any SMS arrives, so the receiver can match the incoming
        // text against it.
        RichSmsConfig kept = RichSmsSecondaryStore.load();
        kept.updateSms(message("Offer", "DOUBLE DATA", RichSmsData.SOURCE_RICH_SMS,
                new ButtonConfig("Remind me", RichSmsData.RICH_SMS_ACTION_REMIND_LATER, "2.5"),
                new ButtonConfig("See plans", RichSmsData.RICH_SMS_ACTION_ACCOUNT_INFO, null)));
        RichSmsSecondaryStore.save(kept);

        // An SMS without the match text is left to the messaging app.
        broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu("7001", 0x08, "Hello".getBytes(StandardCharsets.UTF_16BE))}));
        // Some other activity may have started, so the check only rules out the rich SMS screen.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertTrue(opened == null || !RichSmsActivity.class.getName().equals(opened.getComponent().getClassName()));

        // The body contains the match text "DOUBLE DATA", so this SMS should open the Offer
        // message.
        broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu("7001", 0x08, "Get DOUBLE DATA now".getBytes(StandardCharsets.UTF_16BE))}));
        // The cast fails if the started activity is not the rich SMS screen.
        RichSmsActivity screen = (RichSmsActivity) AccountData.start(shadowOf(app).getNextStartedActivity());
        assertEquals("Offer title", text(screen.getWindow().getDecorView(), R.id.rich_sms_title));
        assertEquals(View.GONE, screen.findViewById(R.id.navigation_container).getVisibility());

        // Remind Later keeps it pending for the button's 2.5 hours and closes the screen.
        AccountData.viewWithText(screen.getWindow().getDecorView(), "Remind me").performClick();
        // The screen must finish on the button press alone.
        assertTrue(screen.isFinishing());
        // Reloaded from the store, so the check sees what the button saved, not the in-memory
        // copy.
        RichSmsData later = RichSmsSecondaryStore.load().getSmsByName("Offer");
        assertTrue(later.isPending());
        // 2.5 comes from the button's third argument "2.5", compared with no tolerance.
        assertEquals(2.5f, later.getRemindTime(), 0f);

        // The tab button opens the app on the Account info tab.
        screen = (RichSmsActivity) AccountData.start(new Intent(app, RichSmsActivity.class)
                .putExtra(RichSmsActivity.richSmsDataKey, new ArrayList<>(List.of(later))));
        // The screen is reopened with the saved message, because the first one has finished.
        AccountData.viewWithText(screen.getWindow().getDecorView(), "See plans").performClick();
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MyTMobileActivity.class.getName(), opened.getComponent().getClassName());
        // The account info action opens the main screen with tab number 2; -1 would mean the extra
        // is missing.
        assertEquals(2, opened.getIntExtra("active_tab_number_key", -1));
    }

    @Test
    public void aBinarySmsTriggerBadgesTheNotificationsTabAndItsNotificationOpensIt() throws Exception {
        // Notification id 400100 is checked after each broadcast, to tell the Badge trigger from
        // the Alert trigger.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A Badge trigger only raises the in-app alert flag; no notification is posted under
        // 400100.
        broadcast(binarySms("{\"id\":\"ATMO_2012\",\"ATMO_Notify\":\"Badge\",\"Trigger\":\"Y\"}"));
        assertTrue(FeatureListenerLd.getInstance().hasAlert());
        assertNull(shadowOf(manager).getNotification(400100));

        // An Alert trigger posts notification 400100, whose content intent carries the trigger id.
        broadcast(binarySms("{\"id\":\"ATMO_2013\",\"ATMO_Notify\":\"Alert\",\"Trigger\":\"Y\"}"));
        Intent opened = shadowOf(shadowOf(manager).getNotification(400100).contentIntent).getSavedIntent();
        assertEquals("ATMO_2013", opened.getStringExtra("trigger_id"));
        MyTMobileActivity main = (MyTMobileActivity) StartHarness.launch(MyTMobileActivity.class);
        // Hands the notification's saved intent to a running main activity, as a tap on the
        // notification would.
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(main, opened);
        StartHarness.settle();
        // Tab 1 must be shown and the alert cleared once the intent is handled.
        assertEquals(1, main.getTabHost().getCurrentTab());
        assertFalse(FeatureListenerLd.getInstance().hasAlert());
    }

    private static Intent binarySms(String json) throws Exception {
        // A data SMS broadcast carries a data Uri; the JSON body is packed as US-ASCII bytes.
        return new Intent("android.intent.action.DATA_SMS_RECEIVED", android.net.Uri.parse("sms://localhost"))
                .putExtra("pdus", new Object[] {pdu("7002", 0x04, json.getBytes(StandardCharsets.US_ASCII))});
    }

    @Test
    public void anEndedCallReachesTheCallListenersAndShowsItsPostCallMessage() throws Exception {
        // The post-call message is stored before the call ends, and the number FakeCallLog records
        // appears in its match text.
        RichSmsConfig kept = RichSmsPrimaryStore.load();
        kept.updateSms(message("Care", "611;+18005551234", RichSmsData.SOURCE_POST_CALL));
        RichSmsPrimaryStore.save(kept);
        FakeCallLog.install();
        FakeCallLog.calls(1000, "+18005551234");
        List<String> calls = new ArrayList<>();
        // Each callback adds "state number", so the assertion checks both the order and the count
        // of calls.
        PhoneCallListener.addListener((state, number) -> calls.add(state + " " + number));

        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        // Idling the looper runs the work the receiver posted, before the callbacks are counted.
        ShadowLooper.idleMainLooper();
        // The number must come from the fake call log, since the broadcast carries only the idle
        // state.
        assertEquals(List.of(TelephonyManager.CALL_STATE_IDLE + " +18005551234"), calls);
        RichSmsActivity screen = (RichSmsActivity) AccountData.start(shadowOf(app).getNextStartedActivity());
        assertEquals("Care title", text(screen.getWindow().getDecorView(), R.id.rich_sms_title));
    }

    @Test
    public void anUnlockAndAPackageChangeReachTheirHandlers() throws Exception {
        // A one-element array, because the lambda can only change the contents of a variable it
        // captures.
        int[] unlocks = {0};
        ScreenStateListener.addListener(() -> unlocks[0]++);
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(1, unlocks[0]);

        // While nothing watches the usage (no usage notification bar, no widget), a package change loads nothing.
        UsageNotificationSettings.setNotificationBarEnabled(app, false);
        // This test places no widget, so with the notification bar off nothing watches the usage.
        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // Checked at once: no load may even start.
        assertFalse(UsageDataRefresher.isLoading());
        UsageNotificationSettings.setNotificationBarEnabled(app, true);
        // With the bar on, the same broadcast must start a load whose result await waits for.
        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        await(() -> UsageDataLoader.getConfig() != null);
        assertEquals("2310 MB", UsageDataLoader.getConfig().getInternetUsed());
    }

    private static Intent connectivity(String reason) {
        // A connected mobile NetworkInfo; only the reason extra differs between the broadcasts
        // below.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mobile).putExtra(ConnectivityManager.EXTRA_REASON, reason);
    }

    @Test
    public void roamingRecordsAnIssueOnlyWhileIssueAssistIsOn() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setSimSerialNumber("8901260123456789012");
        // Issue Assist is still off, so even a roaming reason must record nothing.
        broadcast(connectivity("roamingOn"));
        assertEquals(0, IssueAssistStore.getReportIssues(app).length);
        IssueAssistStore.setEnabled(app, true);
        // Empties the started-service queue that enabling Issue Assist filled.
        while (shadowOf(app).getNextStartedService() != null) {
            // Issue Assist's own service is not what this test is about.
        }
        // A reason other than roamingOn records nothing, even with Issue Assist on.
        broadcast(connectivity("dataEnabled"));
        assertEquals(0, IssueAssistStore.getReportIssues(app).length);
        broadcast(connectivity("roamingOn"));
        // Only the roamingOn broadcast made while the feature is on adds an issue, of type
        // ENTER_ROAMING.
        assertEquals(1, IssueAssistStore.getReportIssues(app).length);
        assertEquals(EventCode.ENTER_ROAMING.getCode(), IssueAssistStore.getReportIssues(app)[0].getIssueType());
    }

    private static Intent metric(String type, String reason) {
        // Each metric broadcast carries its type and a reason, which the server must receive under
        // values.reason.
        return new Intent("com.valsaro.pr.mytmobile.wfc.METRIC").putExtra("metric_type", type).putExtra("reason", reason);
    }

    @Test
    public void aMetricReachesTheStandInAtTheNextSync() throws Exception {
        // A metric is kept until a sync, so the server has none right after the broadcast.
        broadcast(metric("call_drop", "handover"));
        assertEquals(0, StandInServer.account().getAsJsonObject("wfc").getAsJsonArray("metrics").size());
        // The sync alarm (every 24 hours, the server's sync interval) goes off.
        fire(alarm("com.valsaro.selfhelp.SYNC_DATA"));
        // After the sync alarm, the server must hold exactly this one metric, with its type and
        // reason.
        JsonArray sent = StandInServer.account().getAsJsonObject("wfc").getAsJsonArray("metrics");
        assertEquals(1, sent.size());
        JsonObject first = sent.get(0).getAsJsonObject();
        assertEquals("call_drop", first.get("type").getAsString());
        assertEquals("handover", first.getAsJsonObject("values").get("reason").getAsString());
        // The alarm is looked up again after firing, to check the sync was scheduled again.
        assertNotNull(alarm("com.valsaro.selfhelp.SYNC_DATA"));
    }

    @Test
    public void metricsAreDroppedWhileTheServerHasPutThemToSleep() throws Exception {
        // With the server's sleep interval set, the first two metrics arrive while the app is told
        // to sleep.
        AccountData.edit(a -> a.getAsJsonObject("wfc").addProperty("sleepInterval", 2));
        broadcast(metric("call_drop", "first"));
        broadcast(metric("call_drop", "second"));
        // The interval is cleared and a sync fired before the third metric, so the third arrives
        // outside any sleep.
        AccountData.edit(a -> a.getAsJsonObject("wfc").addProperty("sleepInterval", 0));
        fire(alarm("com.valsaro.selfhelp.SYNC_DATA"));
        broadcast(metric("call_drop", "third"));
        fire(alarm("com.valsaro.selfhelp.SYNC_DATA"));
        JsonArray sent = StandInServer.account().getAsJsonObject("wfc").getAsJsonArray("metrics");
        // Two syncs later only the third metric has been sent: the first two were dropped, not
        // held back.
        assertEquals(1, sent.size());
        assertEquals("third", sent.get(0).getAsJsonObject().getAsJsonObject("values").get("reason").getAsString());
    }
}
