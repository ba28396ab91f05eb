/*
 * Robolectric tests of the main tabbed activity. Each one starts it through StartHarness, then
 * taps tabs, delivers intents with active_tab_number_key and source_key, uses the header button or
 * the menu key, and presses back, checking which tab is current and which screen it shows. shown
 * unwraps a stacked tab to its top screen. pressBack adds the finishFromChild call Robolectric
 * leaves out, so back can pop a stack or fall back to Home. Device features, the permanent menu
 * key and running services are set before the launch, because the start reads them.
 */
package com.valsaro.selfhelp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.valsaro.pr.mytmobile.MyTMobileActivity;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.DeviceHealthActivity;
import com.valsaro.pr.mytmobile.service.AlertService;
import com.valsaro.pr.mytmobile.ui.AboutActivity;
import com.valsaro.pr.mytmobile.ui.CallCustomerCareActivity;
import com.valsaro.pr.mytmobile.ui.DeviceSupportActivity;
import com.valsaro.pr.mytmobile.ui.DeviceUptimeActivity;
import com.valsaro.pr.mytmobile.ui.FramedWebViewActivity;
import com.valsaro.pr.mytmobile.ui.HomeActivity;
import com.valsaro.pr.mytmobile.ui.OptionsActivity;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowViewConfiguration;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tabbed app's main screen: its six tabs, the intents that open a tab's screen, its menu, back. */
@RunWith(RobolectricTestRunner.class)
public class TabbedAppTest {
    /**
     * Tab indexes in the tab widget's order; toTab sends them as active_tab_number_key.
     */
    private static final int HOME = 0, NOTIFICATIONS = 1, ACCOUNT = 2, HEALTH = 3, SUPPORT = 4, OPTIONS = 5;

    @Before
    public void newInstall() throws Exception {
        // Runs before every test, so no test sees the stored state another left.
        AccountData.reset();
    }

    /** The tab's screen now showing: a stack's top screen, or the tab's own activity. */
    private static Activity shown(MyTMobileActivity main) {
        // For stacked tabs the current activity is a StackActivityGroup, and the screen the user
        // sees is its top entry.
        Activity tab = main.getCurrentActivity();
        return tab instanceof StackActivityGroup ? ((StackActivityGroup) tab).getCurrentActivity() : tab;
    }

    private static void tapTab(MyTMobileActivity main, int tab) {
        // Clicks the tab's view as a user would, instead of setting the current tab, so the tab
        // bar's own click handling runs.
        main.getTabWidget().getChildTabViewAt(tab).performClick();
        StartHarness.settle();
    }

    /** The URL the screen's web view loaded; the page then finishes loading, as a browser's would. */
    private static String loadedUrl(Activity screen) {
        WebView web = (WebView) screen.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL is read before the finish callback, so the value returned is the one the screen
        // asked for even if the callback loads another page.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return url;
    }

    /** Delivers an intent to the running main screen, as the system does for a notification's tap. */
    private static void deliver(MyTMobileActivity main, Intent intent) {
        // callActivityOnNewIntent runs onNewIntent on this existing instance; no second main
        // activity is created.
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(main, intent);
        StartHarness.settle();
    }

    /**
     * The back key, as the device's window hands it to the main screen (its tab bar passes it on to
     * the tab's screen). A tab's screen that finishes tells its group, as Android's finish() does;
     * Robolectric's finish() only marks the screen finished.
     */
    private static void pressBack(MyTMobileActivity main) {
        // Taken before the key events, so the check afterwards is on the screen back was pressed
        // on.
        Activity screen = shown(main);
        // Sends both the down and the up event, as a real key press does.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Only a finishing screen inside a group is handed to its parent; Home, or a screen with
        // no parent, is left as it is.
        if (screen != null && screen.isFinishing() && screen.getParent() != null) {
            screen.getParent().finishFromChild(screen);
        }
        StartHarness.settle();
    }

    private static Intent toTab(int tab, String source) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyTMobileActivity.class)
                .putExtra("active_tab_number_key", tab);
        // A null source leaves source_key off, so the intent only picks the tab.
        return source == null ? intent : intent.putExtra("source_key", source);
    }

    private static boolean alertServiceStarted() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains the application's queue of started services until the first AlertService intent;
        // intents before it are consumed, and later ones stay queued.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (new ComponentName(app, AlertService.class).equals(i.getComponent())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startShowsHomeAndEachTabOpensItsScreen() {
        MyTMobileActivity main = (MyTMobileActivity) StartHarness.launch(MyTMobileActivity.class);
        assertEquals(6, main.getTabWidget().getTabCount());
        assertEquals(HOME, main.getTabHost().getCurrentTab());
        assertTrue(shown(main) instanceof HomeActivity);
        // Home and Options have no tab button; without telephony Device Support shows, not Device Health.
        int[] visibility = {View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE};
        // Checks each tab button's visibility against the expected array, index by index.
        for (int tab = HOME; tab <= OPTIONS; tab++) {
            assertEquals("tab " + tab, visibility[tab], main.getTabWidget().getChildTabViewAt(tab).getVisibility());
        }
        // The start launches AlertService when it is not already running.
        assertTrue(alertServiceStarted());

        tapTab(main, NOTIFICATIONS);
        assertTrue(shown(main) instanceof FramedWebViewActivity);
        // The Notifications tab loads the offer list page in a framed web view; each web tab
        // carries its own src parameter.
        assertEquals("http://ma.portal.example/myaccount/offerList.do?src=accessapp", loadedUrl(shown(main)));
        tapTab(main, ACCOUNT);
        assertEquals("http://ma.portal.example/myaccount/home.do?src=aapp", loadedUrl(shown(main)));
        tapTab(main, SUPPORT);
        assertTrue(shown(main) instanceof DeviceSupportActivity);
        // A tapped tab keeps no previous one: back goes Home, and back on Home leaves the app.
        pressBack(main);
        assertEquals(HOME, main.getTabHost().getCurrentTab());
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void alertServiceIsNotStartedAgainWhileItRuns() {
        // Lists AlertService as running before the start, so the start finds it and does not
        // launch it again.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(RuntimeEnvironment.getApplication(), AlertService.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        StartHarness.launch(MyTMobileActivity.class);
        assertFalse(alertServiceStarted());
    }

    @Test
    public void withTelephonyDeviceHealthTakesTheDeviceTabAndItsAlerts() {
        // Telephony is turned on before the launch because the start decides then which device tab
        // shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        MyTMobileActivity main = (MyTMobileActivity) StartHarness.launch(MyTMobileActivity.class);
        assertEquals(View.VISIBLE, main.getTabWidget().getChildTabViewAt(HEALTH).getVisibility());
        assertEquals(View.GONE, main.getTabWidget().getChildTabViewAt(SUPPORT).getVisibility());
        tapTab(main, HEALTH);
        assertTrue(shown(main) instanceof DeviceHealthActivity);

        // An alert for the support tab opens its screen in the Device Health tab.
        deliver(main, toTab(SUPPORT, "restart_alert_src"));
        assertEquals(HEALTH, main.getTabHost().getCurrentTab());
        assertTrue(shown(main) instanceof DeviceUptimeActivity);
        // Back pops the uptime screen and leaves Device Health's own screen on top.
        pressBack(main);
        assertEquals(DeviceHealthActivity.class, shown(main).getClass());
    }

    @Test
    public void aSourcePushesItsScreenIntoTheTabsStackAndBackPopsIt() {
        MyTMobileActivity main = (MyTMobileActivity) StartHarness.launch(MyTMobileActivity.class);
        // device_uptime_src on the Support tab pushes the uptime screen onto Device Support's
        // stack.
        deliver(main, toTab(SUPPORT, "device_uptime_src"));
        assertEquals(SUPPORT, main.getTabHost().getCurrentTab());
        assertTrue(shown(main) instanceof DeviceUptimeActivity);
        // The same intent again, on the tab already shown, starts its stack over before pushing.
        deliver(main, toTab(SUPPORT, "device_uptime_src"));
        // Two screens, Device Support and the uptime screen, not three: the stack was restarted
        // before the second push.
        assertEquals(2, ((StackActivityGroup) main.getCurrentActivity()).getStackSize());
        pressBack(main);
        assertEquals(DeviceSupportActivity.class, shown(main).getClass());
        // Back on the stack's root leaves the tab for Home.
        pressBack(main);
        assertEquals(HOME, main.getTabHost().getCurrentTab());
    }

    @Test
    public void aBinaryUpdateOpensItsUrlOrItsScreen() {
        MyTMobileActivity main = (MyTMobileActivity) StartHarness.launch(MyTMobileActivity.class);
        String url = "http://support.carrier.example/docs/DOC-1";
        // With url_to_open_key the Home tab opens a framed web view of that URL.
        deliver(main, toTab(HOME, "binary_update_src").putExtra("campaign_name", "c1").putExtra("url_to_open_key", url));
        assertEquals(HOME, main.getTabHost().getCurrentTab());
        assertTrue(shown(main) instanceof FramedWebViewActivity);
        assertEquals(url, loadedUrl(shown(main)));

        // With activity_to_open_key, a screen's simple class name, the tab opens that screen
        // instead.
        deliver(main, toTab(SUPPORT, "binary_update_src").putExtra("campaign_name", "c2")
                .putExtra("activity_to_open_key", "CallCustomerCareActivity"));
        assertEquals(SUPPORT, main.getTabHost().getCurrentTab());
        assertTrue(shown(main) instanceof CallCustomerCareActivity);
    }

    @Test
    public void theHeadersMenuOpensAboutAndOptionsAndBackReturnsThroughThePreviousTab() {
        // With no permanent menu key the header's menu button shows.
        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        MyTMobileActivity main = (MyTMobileActivity) StartHarness.launch(MyTMobileActivity.class);
        View menuButton = main.findViewById(R.id.menu_button);
        assertEquals(View.VISIBLE, menuButton.getVisibility());
        menuButton.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup holds three items, About first.
        assertEquals(3, menu.getMenu().size());
        assertEquals(AccountData.string(R.string.menu_title_about), menu.getMenu().getItem(0).getTitle().toString());
        assertTrue(menu.getMenu().findItem(R.id.options).isVisible());
        menu.getMenu().performIdentifierAction(R.id.about, 0);
        // About starts as an activity of its own, not inside a tab, so it is read from the main
        // activity's started queue.
        assertEquals(AboutActivity.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());

        tapTab(main, ACCOUNT);
        menuButton.performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.options, 0);
        StartHarness.settle();
        // Options from the menu switches to the Options tab; here it was opened from Account.
        assertEquals(OPTIONS, main.getTabHost().getCurrentTab());
        assertTrue(shown(main) instanceof OptionsActivity);
        menuButton.performClick();
        // While Options shows, its own menu item is hidden.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.options).isVisible());

        // Back from Options returns to the tab it was opened from, Account; Account was tapped, so
        // the next back goes Home.
        pressBack(main);
        assertEquals(ACCOUNT, main.getTabHost().getCurrentTab());
        pressBack(main);
        assertEquals(HOME, main.getTabHost().getCurrentTab());
    }

    @Test
    public void withAMenuKeyTheOptionsMenuTakesTheHeadersButtonsPlace() {
        // With a permanent menu key the header button is gone and the items live in the activity's
        // options menu.
        ShadowViewConfiguration.setHasPermanentMenuKey(true);
        MyTMobileActivity main = (MyTMobileActivity) StartHarness.launch(MyTMobileActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.menu_button).getVisibility());
        assertTrue(shadowOf((Activity) main).clickMenuItem(R.id.debug));
        // The started intent wraps the mail intent in EXTRA_INTENT, as Intent.createChooser does.
        Intent mail = shadowOf((Activity) main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("logs@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(shadowOf((Activity) main).clickMenuItem(R.id.options));
        StartHarness.settle();
        assertEquals(OPTIONS, main.getTabHost().getCurrentTab());
        // Options was opened from Home here, so back returns there.
        pressBack(main);
        assertEquals(HOME, main.getTabHost().getCurrentTab());
    }
}
