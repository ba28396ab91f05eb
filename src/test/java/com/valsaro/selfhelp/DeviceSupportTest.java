/*
 * Robolectric tests that drive the main tabbed activity into its Device Support tab and check each
 * screen: the rows of the tab, text and link screens, the data plan check, uptime alerts, data
 * settings switches and the installed-apps list. Most tests use openFromAlert, which delivers a
 * new intent naming a tab and a source screen, then read the top screen of that tab's
 * StackActivityGroup. The data plan tests edit the served account between calls to validate, which
 * clicks the button and waits for the check to end. A @Before reset runs before every test.
 */
package com.valsaro.selfhelp;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.MyTMobileActivity;
import com.valsaro.pr.mytmobile.service.AlertService;
import com.valsaro.pr.mytmobile.ui.ApplicationSupportActivity;
import com.valsaro.pr.mytmobile.ui.CallCustomerCareActivity;
import com.valsaro.pr.mytmobile.ui.ConnectivityIssuesActivity;
import com.valsaro.pr.mytmobile.ui.DataPlanCheckActivity;
import com.valsaro.pr.mytmobile.ui.DeviceDataSettingsActivity;
import com.valsaro.pr.mytmobile.ui.DeviceSupportActivity;
import com.valsaro.pr.mytmobile.ui.DeviceUptimeActivity;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import unnamed.ActivityHelper;
import unnamed.AppInfo;
import unnamed.FeatureListenerLb;
import unnamed.SubscriberDataStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tabbed app's Device Support tab and its screens; the data plan check over the secure channel. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSupportTest {
    /**
     * Index of the Device Support tab, used both for clicking the tab and as the active tab extra
     * in alert intents.
     */
    private static final int SUPPORT = 4;

    /**
     * Resets the account data before each test so that edits made by one test's AccountData.edit
     * calls do not carry into the next.
     */
    @Before
    public void newInstall() throws Exception {
        AccountData.reset();
    }

    /**
     * The current tab's activity is a StackActivityGroup, and the screen on top of its stack is
     * what the user sees.
     */
    private static Activity shown(MyTMobileActivity main) {
        return ((StackActivityGroup) main.getCurrentActivity()).getCurrentActivity();
    }

    /** Starts the app and delivers an alert's intent for one of the Device Support tab's screens. */
    private static Activity openFromAlert(String source) {
        // The app is launched first so the later intent reaches a running activity through
        // onNewIntent rather than a fresh start.
        MyTMobileActivity main = (MyTMobileActivity) StartHarness.launch(MyTMobileActivity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyTMobileActivity.class)
                .putExtra("active_tab_number_key", SUPPORT).putExtra("source_key", source);
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(main, intent);
        // Lets the main looper and pending work run so the tab switch and the pushed screen are in
        // place before the screen is read.
        StartHarness.settle();
        return shown(main);
    }

    /** Taps "Validate My Data Plan" and waits until the check has ended (the progress bar is gone). */
    private static void validate(Activity screen) {
        ((ViewGroup) screen.findViewById(R.id.plugin_container_my_plan)).getChildAt(0).performClick();
        // The wait loop runs at least 3 passes, so a progress bar that has not yet become visible
        // is not taken as a finished check. It then stops when the bar is no longer visible or
        // after 300 passes of 100 ms, about 30 seconds. The sleep gives background work time
        // between main-looper idles, and an interrupt ends the wait early.
        View progress = screen.findViewById(R.id.data_plan_check_progress_bar);
        for (int i = 0; i < 300 && (i < 3 || progress.getVisibility() == View.VISIBLE); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        StartHarness.settle();
    }

    private static boolean planShownValid(Activity check) {
        // The compatible plan text being visible is the signal for a valid plan. The next asserts
        // require the alert layout to be gone exactly when the plan is valid.
        boolean valid = check.findViewById(R.id.compatible_data_plan_text).getVisibility() == View.VISIBLE;
        assertEquals(valid, check.findViewById(R.id.alert_layout).getVisibility() == View.GONE);
        // An invalid plan adds "Change My Plan" after the validate button.
        assertEquals(valid ? 1 : 2, ((ViewGroup) check.findViewById(R.id.plugin_container_my_plan)).getChildCount());
        return valid;
    }

    /**
     * The h2000dp qualifier sets a screen height of 2000dp for this test.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void theTabsRowsOpenTheirScreens() {
        MyTMobileActivity main = (MyTMobileActivity) StartHarness.launch(MyTMobileActivity.class);
        main.getTabWidget().getChildTabViewAt(SUPPORT).performClick();
        StartHarness.settle();
        DeviceSupportActivity support = (DeviceSupportActivity) shown(main);
        View root = support.getWindow().getDecorView();
        // The row's label is usually a child of the clickable view, so the loop climbs to the
        // nearest ancestor that has a click listener.
        View technical = AccountData.shownViewWithText(root, AccountData.string(R.string.technical_support));
        while (!technical.hasOnClickListeners()) {
            technical = (View) technical.getParent();
        }
        // Opening Technical Support shows the rows that the table below looks up by text.
        technical.performClick();
        StartHarness.settle();
        // Each entry pairs a row's label string with the screen class that clicking it should
        // push.
        Object[][] rows = {{R.string.app_support, ApplicationSupportActivity.class},
                {R.string.connectivity_issues, ConnectivityIssuesActivity.class},
                {R.string.call_customer_care, CallCustomerCareActivity.class},
                {R.string.device_uptime, DeviceUptimeActivity.class},
                {R.string.data_plan_check, DataPlanCheckActivity.class},
                {R.string.device_data_settings, DeviceDataSettingsActivity.class}};
        for (Object[] row : rows) {
            View view = AccountData.shownViewWithText(root, AccountData.string((Integer) row[0]));
            assertTrue("row " + row[1], view != null);
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            view.performClick();
            StartHarness.settle();
            // After every row the pushed screen is popped and the Device Support screen must be
            // back on top. Each row is therefore clicked from the same starting screen, and the
            // next lookup in root still finds visible rows.
            assertEquals(row[1], shown(main).getClass());
            ((StackActivityGroup) main.getCurrentActivity()).popActivity();
            StartHarness.settle();
            assertEquals(DeviceSupportActivity.class, shown(main).getClass());
        }
    }

    @Test
    public void connectivityIssuesShowsItsTextAndLinkAndCustomerCareCallsTheNumberShown() throws Exception {
        Activity issues = openFromAlert("connectivity_issues_src");
        // The screen must show the full contents of the bundled text asset, compared as plain
        // strings.
        assertEquals(ActivityHelper.readText(issues.getAssets().open("connectivity_issues_text.txt")).toString(),
                ((TextView) issues.findViewById(R.id.issues_message)).getText().toString());
        ((ViewGroup) issues.findViewById(R.id.plugin_container_support_community)).getChildAt(0).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://support.example/docs/DOC-2742", page.getDataString());

        Activity care = openFromAlert("call_customer_care_src");
        String shownNumber = ((TextView) care.findViewById(R.id.call_us_at_text)).getText().toString();
        ((ViewGroup) care.findViewById(R.id.plugin_container_call_customer_care)).getChildAt(0).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call intent must dial the shown number reduced to its network portion, so formatting
        // characters in the displayed text are dropped.
        assertEquals("tel:" + PhoneNumberUtils.extractNetworkPortion(shownNumber), call.getDataString());
    }

    @Test
    public void dataPlanCheckShowsTheDataFilesPlanThroughTheSecureChannel() throws Exception {
        Activity check = openFromAlert("data_plan_check_src");
        assertTrue(check instanceof DataPlanCheckActivity);
        validate(check);
        assertTrue(planShownValid(check));
        assertTrue(SubscriberDataStore.getCachedSubscriberData().isValidDataPlan());
        // The last-checked label uses the "MMMM dd 'at' h:mm a" pattern, so this compares against
        // the current minute in that format.
        String checkedAt = new SimpleDateFormat("MMMM dd 'at' h:mm a").format(new Date());
        assertEquals(checkedAt, ((android.widget.TextView) check.findViewById(R.id.last_time_text)).getText().toString());

        // The plan loses its data; the next check, on the same secure session, shows it.
        AccountData.edit(a -> a.getAsJsonObject("plan").addProperty("dataMB", 0));
        validate(check);
        assertFalse(planShownValid(check));
        assertFalse(SubscriberDataStore.getCachedSubscriberData().isValidDataPlan());
    }

    @Test
    public void aWrongHmacOrARefusedHandshakeLeavesTheLastResult() throws Exception {
        Activity check = openFromAlert("data_plan_check_src");
        validate(check);
        assertTrue(planShownValid(check));
        // The account's SIM changes on the server: the device's requests now carry a wrong HMAC (401),
        // and the new handshake names an IMSI the server does not know (refused).
        AccountData.edit(a -> {
            // The IMSI edit makes the server side differ from the device's subscriber ID, and the
            // plan edit would make the plan invalid if it were ever read.
            a.addProperty("imsi", "310260999999999");
            a.getAsJsonObject("plan").addProperty("dataMB", 0);
        });
        // Both the screen and the cached subscriber data must still report the earlier valid
        // result, so a failed request or handshake must not overwrite it.
        validate(check);
        assertTrue(planShownValid(check));
        assertTrue(SubscriberDataStore.getCachedSubscriberData().isValidDataPlan());
        // With the new SIM in the device, a new handshake succeeds and the check shows the plan.
        Context app = RuntimeEnvironment.getApplication();
        // Once the device reports the same subscriber ID as the server, the next check gets
        // through and shows the edited, invalid plan.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("310260999999999");
        validate(check);
        assertFalse(planShownValid(check));
    }

    @Test
    public void uptimeShowsTheLastRestartAndAdvisesARestartOnceOverdue() {
        // The clock is advanced 200 hours before launch so the device's elapsed realtime is long.
        ShadowSystemClock.advanceBy(Duration.ofHours(200));
        Activity uptime = openFromAlert("device_uptime_src");
        // The restart time is the current wall time minus the elapsed time since boot, in the same
        // format the screen uses.
        String restartedAt = new SimpleDateFormat("MMMM dd 'at' h:mm a")
                .format(new Date(System.currentTimeMillis() - android.os.SystemClock.elapsedRealtime()));
        assertTrue(AccountData.screenText(uptime).contains(AccountData.string(R.string.last_restart_time) + "\n" + restartedAt));
        // Before the alert service runs, the screen shows no alert even though uptime is already
        // long.
        assertEquals(View.GONE, uptime.findViewById(R.id.alert_layout).getVisibility());
        // The app's alert service finds the device up longer than the restart timeframe.
        Robolectric.buildService(AlertService.class).create().startCommand(0, 1);
        StartHarness.settle();
        assertEquals(View.VISIBLE, uptime.findViewById(R.id.alert_layout).getVisibility());
    }

    @Test
    public void aSwipedAlertNotificationTakesTheAlertAsSeenUntilTheNextCheck() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofHours(200));
        StartHarness.launch(MyTMobileActivity.class);
        AlertService service = Robolectric.buildService(AlertService.class).create().startCommand(0, 1).get();
        StartHarness.settle();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the notification's delete intent acts as the user swiping it away, and must
        // clear the listener's alert flag.
        shadowOf(manager).getNotification(301).deleteIntent.send();
        StartHarness.settle();
        assertFalse(FeatureListenerLb.getInstance().hasAlert());
        // A second start with a null intent and start ID 2 runs the check again. It must set the
        // alert again and post the same notification ID.
        service.onStartCommand(null, 0, 2);
        StartHarness.settle();
        assertTrue(FeatureListenerLb.getInstance().hasAlert());
        assertNotNull(shadowOf(manager).getNotification(301));
    }

    @Test
    public void dataSettingsRowsShowTheDevicesSwitchesAndOpenItsSettings() {
        Context app = RuntimeEnvironment.getApplication();
        // Roaming is turned on and mobile data off, so the two rows below must show the opposite
        // checkbox drawables.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DATA_ROAMING, 1);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(false);
        Activity settings = openFromAlert("device_data_settings_src");
        int[][] rows = {{R.id.device_data_access_mobile_plugin_container, R.drawable.checkbox_off},
                {R.id.device_data_access_roaming_plugin_container, R.drawable.checkbox_on}};
        for (int[] row : rows) {
            View view = ((ViewGroup) settings.findViewById(row[0])).getChildAt(0);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            // getCreatedFromResId checks which drawable resource the icon was built from, not just
            // that an icon exists.
            assertEquals(row[1], shadowOf(icon.getDrawable()).getCreatedFromResId());
            view.performClick();
            // Each row's click, mobile data included, is expected to start the data roaming
            // settings screen.
            assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void appSupportListsInstalledAppsSortsThemAndUninstalls() {
        // Zeta gets the later update time (2,000,000 ms against 1,000,000 ms), so a newest-first
        // date sort puts it first.
        install("com.example.zeta", "Zeta Notes", 2_000_000L);
        install("com.example.alpha", "alpha Maps", 1_000_000L);
        ApplicationSupportActivity apps = (ApplicationSupportActivity) openFromAlert("installed_apps_src");
        // The list adapter is set after the apps load, so the test settles up to 50 times until it
        // appears.
        for (int i = 0; i < 50 && apps.getListAdapter() == null; i++) {
            StartHarness.settle();
        }
        ListView list = apps.getListView();
        // By name, lowercase "alpha Maps" must come before "Zeta Notes". A case-sensitive
        // comparison would put "Zeta" first, since 'Z' (90) sorts below 'a' (97).
        assertTrue(names(list).indexOf("alpha Maps") < names(list).indexOf("Zeta Notes"));
        apps.findViewById(R.id.app_support_sort_by_date).performClick();
        assertTrue(names(list).indexOf("Zeta Notes") < names(list).indexOf("alpha Maps"));

        int zeta = names(list).indexOf("Zeta Notes");
        // Clicking Zeta's row selects it, so the uninstall button must target that package.
        shadowOf(list).performItemClick(zeta);
        View uninstall = ((ViewGroup) apps.findViewById(R.id.app_support_uninstall_plugin_container)).getChildAt(0);
        uninstall.performClick();
        Intent delete = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.zeta", delete.getDataString());
    }

    /**
     * Registers a fake installed package whose label comes from nonLocalizedLabel and whose
     * lastUpdateTime is the given install time.
     */
    private static void install(String packageName, String label, long installed) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.lastUpdateTime = installed;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Reads the item names in the adapter's current order, so a sort change shows up as changed
     * indexes.
     */
    private static java.util.List<String> names(ListView list) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((AppInfo) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }
}
