/*
 * Drives, under Robolectric, the Options screen, the About screen, the framed web tabs, the
 * push-started browser and the GBA popup, all through menu clicks, tab clicks and started intents.
 * Every action is followed by StartHarness.settle, so posted work has run before anything is
 * asserted. Helpers unwrap the screen shown inside the current tab, read the switch states, tap
 * only enabled rows, and report the URL a web view loaded while also telling its client the page
 * finished. Each test shapes connectivity through the shadow connectivity manager before it opens
 * a tab.
 */
package com.valsaro.selfhelp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Checkable;

import com.valsaro.pr.mytmobile.MyTMobileActivity;
import com.valsaro.pr.mytmobile.secureconnection.ConfigurationBuilder;
import com.valsaro.pr.mytmobile.secureconnection.SecureConnection;
import com.valsaro.pr.mytmobile.ui.AboutActivity;
import com.valsaro.pr.mytmobile.ui.FakeBrowserActivity;
import com.valsaro.pr.mytmobile.ui.FramedWebViewActivity;
import com.valsaro.pr.mytmobile.ui.GbaActivity;
import com.valsaro.pr.mytmobile.ui.WhatsNewActivity;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.AppConfig;
import unnamed.FeatureListenerLd;
import unnamed.GbaState;
import unnamed.GbaStateStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Options tab and its settings, About and its links, the framed web pages, the push browser and the GBA popup. */
@RunWith(RobolectricTestRunner.class)
public class OptionsWebTest {
    /**
     * Tab positions used both by tab(), which clicks the indicator at that position, and as the
     * active_tab_number_key extra when starting the app.
     */
    private static final int NOTIFICATIONS = 1, ACCOUNT = 2;
    /**
     * The exact URL, query included, that the Account tab is expected to load.
     */
    private static final String HOME_DO = "http://ma.portal.example/myaccount/home.do?src=aapp";
    /**
     * ROWS and CHECKS are parallel: tapping ROWS[i] toggles CHECKS[i], and the switch test indexes
     * both with the same i, so reordering one array without the other breaks it.
     */
    private static final int[] ROWS = {R.id.options_device_restart_alert_button, R.id.options_data_plan_check_alert_button,
            R.id.options_mobile_data_check_alert_button, R.id.options_windowshade_usage_alert_button,
            R.id.diagnostics_notifications_button};
    private static final int[] CHECKS = {R.id.options_device_restart_alert, R.id.options_data_plan_check_alert,
            R.id.options_mobile_data_check_alert, R.id.options_windowshade_usage_alert, R.id.diagnostics_check_alert};

    @Before
    public void newInstall() throws Exception {
        // Runs before every test so stored switch states and GBA counters from one test cannot
        // leak into the next.
        AccountData.reset();
    }

    /** Picks an item of the main menu, as the host delivers the user's choice. */
    private static void menu(MyTMobileActivity main, int item) {
        // The cast picks the activity shadow, which can click menu items; settle then lets the
        // chosen screen start before the caller looks for it.
        shadowOf((Activity) main).clickMenuItem(item);
        StartHarness.settle();
    }

    /** The screen now shown by the current tab. */
    private static Activity shown(MyTMobileActivity main) {
        Activity tab = main.getCurrentActivity();
        // A tab holding a stack group shows screens inside it, so one level is unwrapped to reach
        // the top screen; any other tab is returned as it is.
        return tab instanceof StackActivityGroup ? ((StackActivityGroup) tab).getCurrentActivity() : tab;
    }

    private static Activity openOptions() {
        MyTMobileActivity main = (MyTMobileActivity) StartHarness.launch(MyTMobileActivity.class);
        menu(main, R.id.options);
        return shown(main);
    }

    /**
     * Reads the switches in CHECKS order; a view that is not Checkable fails the cast.
     */
    private static boolean[] checks(Activity options) {
        boolean[] on = new boolean[CHECKS.length];
        for (int i = 0; i < CHECKS.length; i++) {
            on[i] = ((Checkable) options.findViewById(CHECKS[i])).isChecked();
        }
        return on;
    }

    /** Taps a row as a user can: only while it is enabled. */
    private static void tap(View row) {
        // Failing here keeps a test from passing by clicking a row the user could not reach.
        assertTrue("row disabled", row.isEnabled());
        row.performClick();
        StartHarness.settle();
    }

    /** Taps the row holding this text; the activity it started. */
    private static Intent tapRow(Activity screen, View root, String text) {
        // The matched text sits inside the clickable row, so its parent is tapped.
        // getNextStartedActivity removes and returns the next unread started intent, or null.
        tap((View) AccountData.shownViewWithText(root, text).getParent());
        return shadowOf(screen).getNextStartedActivity();
    }

    private static FramedWebViewActivity tab(int tab) {
        MyTMobileActivity main = (MyTMobileActivity) StartHarness.launch(MyTMobileActivity.class);
        main.getTabWidget().getChildTabViewAt(tab).performClick();
        StartHarness.settle();
        // The cast assumes the tab shows a framed web page.
        return (FramedWebViewActivity) shown(main);
    }

    private static WebView webView(Activity page) {
        return (WebView) page.findViewById(R.id.webview);
    }

    /** The page the web view got; the page is then done, as the web view tells its client. */
    private static String loadedUrl(Activity page) {
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        // Null means nothing was loaded; the finish callback is only sent for a real URL, so code
        // waiting on page end runs just as on a device.
        if (url != null) {
            shadowOf(webView(page)).getWebViewClient().onPageFinished(webView(page), url);
        }
        return url;
    }

    /** The device's network of this type, connected. */
    private static NetworkInfo connected(int type) {
        // A connected, available network of the given type with subtype 0.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    private static ShadowConnectivityManager connectivity() {
        // Shadows the application's own service, so networks set here are the ones the app code
        // sees.
        return shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    @Test
    public void eachOptionsSwitchIsSavedAndReadBackAfterARestartAndTurnsOnAgain() {
        // A fresh install starts with every switch on.
        Activity options = openOptions();
        for (boolean on : checks(options)) {
            assertTrue(on);
        }
        // One tap per row turns each switch off.
        for (int row : ROWS) {
            tap(options.findViewById(row));
        }
        for (boolean on : checks(options)) {
            assertFalse(on);
        }
        // Without telephony the utilities rows are hidden; the other rows open their screens.
        assertEquals(View.GONE, options.findViewById(R.id.utilities_header).getVisibility());
        assertEquals(View.GONE, options.findViewById(R.id.power_saver_button).getVisibility());
        tap(options.findViewById(R.id.issue_assist_button));
        assertEquals("com.valsaro.pr.mytmobile.ui.NetworkIssueAssistActivity",
                shadowOf(options).getNextStartedActivity().getComponent().getClassName());

        // A new launch reads the values back, proving they were stored and not only shown.
        options = openOptions();
        for (boolean on : checks(options)) {
            assertFalse(on);
        }
        for (int row : ROWS) {
            tap(options.findViewById(row));
        }
        // Every index gets its own fresh launch, so each switch is checked as read from storage
        // after a restart.
        for (int i = 0; i < ROWS.length; i++) {
            assertTrue("row " + i, checks(openOptions())[i]);
        }
    }

    @Test
    public void aboutShowsTheVersionAndEachLinkOpensItsPage() {
        MyTMobileActivity main = (MyTMobileActivity) StartHarness.launch(MyTMobileActivity.class);
        menu(main, R.id.about);
        Activity about = AccountData.openNext(main);
        assertTrue(about instanceof AboutActivity);
        assertTrue(AccountData.screenText(about).startsWith("Version 1.0"));
        // Drains the intents the launch queued, so the first tapRow below returns the link's
        // intent rather than a leftover; the loop body is empty on purpose.
        while (shadowOf(about).getNextStartedActivity() != null) {
            // the start-up screens the launch opened
        }
        String[] links = {"http://support.provider.example/message/28675",
                "http://www.provider.example/company/website/privacypolicy.aspx",
                "http://www.provider.example/company/website/termsconditions.aspx"};
        // titles[i] names the row whose tap must open links[i].
        int[] titles = {R.string.tmobile_feedback, R.string.tmobile_privacy_policy, R.string.tmobile_terms};
        View root = about.getWindow().getDecorView();
        for (int i = 0; i < links.length; i++) {
            Intent opened = tapRow(about, root, AccountData.string(titles[i]));
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(links[i], opened.getDataString());
        }
        Intent whatsNew = tapRow(about, root, AccountData.string(R.string.about_whats_new));
        assertEquals(WhatsNewActivity.class.getName(), whatsNew.getComponent().getClassName());
    }

    @Test
    public void aTabOpenedAtStartLoadsItsPageAndDocumentsAndNativeLinksGoOutside() {
        // The app not running yet: an intent starts it on the Account info tab, before Home has used the network.
        StartHarness.prepareDevice();
        // ACCOUNT is 2, which selects the Account info tab at start.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MyTMobileActivity.class)
                .putExtra("active_tab_number_key", ACCOUNT);
        MyTMobileActivity main = Robolectric.buildActivity(MyTMobileActivity.class, start).setup().get();
        StartHarness.settle();
        Activity page = shown(main);
        assertEquals(HOME_DO, loadedUrl(page));
        // No dialog text is expected, so the page loads without any prompt.
        assertEquals("", AccountData.showingDialogText());

        WebViewClient client = shadowOf(webView(page)).getWebViewClient();
        // The first two links count as documents and open in the viewer with the link encoded as
        // one query value, so for example the "&" and "=" in the second link are escaped; the sms
        // link passes through unchanged.
        String[] links = {"http://ma.portal.example/docs/bill.pdf", "http://ma.portal.example/attachments/42?part=1&name=bill", "sms:611"};
        String[] opened = {"https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(links[0]),
                "https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(links[1]), "sms:611"};
        for (int i = 0; i < links.length; i++) {
            // Returning true means the web view itself does not load the link; it is sent out as a
            // view intent.
            assertTrue(client.shouldOverrideUrlLoading(webView(page), links[i]));
            Intent intent = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(opened[i], intent.getDataString());
        }
        // The web view still holds the home page, confirming none of the links was loaded inside
        // it.
        assertEquals(HOME_DO, shadowOf(webView(page)).getLastLoadedUrl());
    }

    @Test
    public void withoutAConnectionAPageShowsTheConnectionDialogAndOkClosesIt() {
        // A null active network makes the device look offline.
        connectivity().setActiveNetworkInfo(null);
        FramedWebViewActivity page = tab(NOTIFICATIONS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(AccountData.string(R.string.data_connection_no_data_connection) + "\n" + AccountData.string(R.string.ok),
                AccountData.dialogText(dialog));
        // Nothing is loaded while the dialog is up.
        assertNull(loadedUrl(page));
        tap((View) AccountData.shownViewWithText(dialog.getWindow().getDecorView(), AccountData.string(R.string.ok)).getParent());
        assertFalse(dialog.isShowing());
        // OK both dismisses the dialog and finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void overWifiTheAccountPageAsksTheGbaPromptUntilDontShowAgain() {
        // An active Wi-Fi network is what brings up the GBA prompt on the Account tab.
        connectivity().setActiveNetworkInfo(connected(ConnectivityManager.TYPE_WIFI));
        FramedWebViewActivity page = tab(ACCOUNT);
        // The prompt comes before any load.
        assertNull(loadedUrl(page));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(AccountData.dialogText(prompt).startsWith(AccountData.string(R.string.gba_popup_message)));
        tap((View) AccountData.shownViewWithText(prompt.getWindow().getDecorView(),
                AccountData.string(R.string.dont_show_again)).getParent());
        assertFalse(prompt.isShowing());
        // Once the prompt is dismissed, the page loads.
        assertEquals(HOME_DO, loadedUrl(page));

        // Reopening the tab shows no prompt, so the choice was remembered.
        page = tab(ACCOUNT);
        assertEquals("", AccountData.showingDialogText());
        assertEquals(HOME_DO, loadedUrl(page));
    }

    @Test
    public void aCarrierPageWhoseRoutingFailsShowsTheNetworkErrorAndLoadsNothing() {
        // The network library as its defaults set it up: pages of the carrier go over MMS routing.
        // The device's MMS network comes up, but no route to the page's host can be set.
        SecureConnection.initialize(RuntimeEnvironment.getApplication(), new ConfigurationBuilder()
                .setHandshakeUri(Uri.parse(AppConfig.serverType.getHandshakeUri())).getConfiguration());
        // Only the MMS network is marked connected, so a page that needs a route over it gets the
        // network error instead of loading.
        connectivity().setNetworkInfo(ConnectivityManager.TYPE_MOBILE_MMS, connected(ConnectivityManager.TYPE_MOBILE_MMS));
        FramedWebViewActivity page = tab(NOTIFICATIONS);
        assertNull(loadedUrl(page));
        assertEquals(AccountData.string(R.string.network_error) + "\n" + AccountData.string(R.string.ok),
                AccountData.showingDialogText());
    }

    @Test
    public void thePushBrowserOpensItsUrlAndTheGbaPopupShowsAtMostWeekly() {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), FakeBrowserActivity.class)
                .putExtra("url", "http://ma.portal.example/offer/9").putExtra("trigger_id", 9);
        // Raises the alert flag first, so the test can see the browser clear it.
        FeatureListenerLd.getInstance().setAlert(true);
        Activity browser = AccountData.start(push);
        Intent opened = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://ma.portal.example/offer/9", opened.getDataString());
        // The browser hands its URL to a view intent and finishes itself without showing a screen.
        assertTrue(browser.isFinishing());
        assertFalse(FeatureListenerLd.getInstance().hasAlert());

        Intent gba = new Intent(RuntimeEnvironment.getApplication(), GbaActivity.class).putExtra("check_state_key", true)
                .putExtra("body_value_key", "Sign-in needs mobile data").putExtra("more_information_link_key", "http://ma.portal.example/gba");
        Activity popup = AccountData.start(gba);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog text joins its parts with newlines: the body extra, then the more-info row,
        // then the close row.
        assertEquals("Sign-in needs mobile data\n" + AccountData.string(R.string.get_more_info) + "\n"
                + AccountData.string(R.string.close), AccountData.dialogText(dialog));
        // Tapping more info opens the link extra and closes the popup.
        opened = tapRow(popup, dialog.getWindow().getDecorView(), AccountData.string(R.string.get_more_info));
        assertEquals("http://ma.portal.example/gba", opened.getDataString());
        assertTrue(popup.isFinishing());
        // Shown again only once a week has passed, and at most four times.
        assertTrue(AccountData.start(gba).isFinishing());
        // The age is 8 * 86400000 ms, that is eight days, past the week; with 3 as the first value
        // the popup shows again.
        GbaStateStore.save(RuntimeEnvironment.getApplication(), new GbaState(3, System.currentTimeMillis() - 8 * 86400000L));
        assertFalse(AccountData.start(gba).isFinishing());
        // Same age, but with 4 it finishes at once, matching the limit of four showings.
        GbaStateStore.save(RuntimeEnvironment.getApplication(), new GbaState(4, System.currentTimeMillis() - 8 * 86400000L));
        assertTrue(AccountData.start(gba).isFinishing());
    }
}
