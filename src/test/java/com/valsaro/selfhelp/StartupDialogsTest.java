/*
 * Robolectric tests that drive the main activity through repeated starts, clock moves and new
 * intents, then read the showing dialog and the activities it queued. Together they cover the
 * opt-in and What's New on a first start, the rate-us prompt, the uninstall offer when the other
 * package is installed, the roaming warning and the usage-notification prompt. Every test begins
 * from AccountData.reset, launches through StartHarness and taps dialog buttons by their text.
 * started drains an activity's queue of started intents, so a later read sees only what a tap or
 * result starts.
 */
package com.valsaro.selfhelp;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.Checkable;

import com.valsaro.pr.mytmobile.MyTMobileActivity;
import com.valsaro.pr.mytmobile.ui.OptionsActivity;
import com.valsaro.pr.mytmobile.ui.WhatsNewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.WhatsNewSelfhelpFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dialogs and screens MyTMobileActivity shows as it starts, or when an intent reaches it. */
@RunWith(RobolectricTestRunner.class)
// RateUsState reads System.currentTimeMillis, which follows ShadowSystemClock only in instrumented code.
@Config(instrumentedPackages = "unnamed")
public class StartupDialogsTest {

    @Before
    public void newInstall() throws Exception {
        // Runs before every test; the rate-us tests count starts and assume none carry over from
        // an earlier test.
        AccountData.reset();
    }

    /** Starts the launcher n times (restarts), the last one returned. */
    private static Activity launch(int times) {
        // Stays null when times is zero or less, because the loop body then never runs.
        Activity screen = null;
        for (int i = 0; i < times; i++) {
            // Each pass is a separate launch and so one more app start; only the last activity is
            // kept and returned.
            screen = StartHarness.launch(MyTMobileActivity.class);
        }
        return screen;
    }

    /** The activities a screen started, in order, taken off its list. */
    private static List<Intent> started(Activity screen) {
        List<Intent> out = new ArrayList<Intent>();
        // getNextStartedActivity removes the intent it returns, so the loop empties the queue, and
        // a later call sees only activities started afterwards.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            out.add(next);
        }
        return out;
    }

    /** Taps the button with this text in the showing dialog. */
    private static void tap(String button) {
        // Finds the view showing this text in the latest dialog's window and clicks its parent,
        // not the matched view itself.
        View text = AccountData.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
        ((View) text.getParent()).performClick();
        // Settles so the click's effects, such as the dialog closing or an activity starting, are
        // done before the caller checks them.
        StartHarness.settle();
    }

    /** A click on a notification: the running (single-task) launcher gets the intent. */
    private static void notificationClick(ActivityController<MyTMobileActivity> running, String source) {
        // newIntent delivers to the instance the controller already holds, as a repeat launch
        // reaches a single-task activity, instead of creating a second one; source_key tells which
        // notification was tapped.
        running.newIntent(new Intent(running.get(), MyTMobileActivity.class).putExtra("source_key", source));
        StartHarness.settle();
    }

    @Test
    public void whatsNewShowsTheSelfhelpPageOnTheFirstStartOnly() {
        Activity tabs = launch(1);
        String page = WhatsNewActivity.class.getName();
        // The first start opens the IQ opt-in for result 89; What's New follows when it returns.
        Intent optIn = shadowOf(tabs).getNextStartedActivityForResult().intent;
        // Nothing queued before the opt-in returns may be What's New; the call also drains the
        // queue, so the next lookup sees only what the result triggers.
        assertTrue(started(tabs).stream().noneMatch(i -> page.equals(i.getComponent().getClassName())));
        // Returning RESULT_OK for the opt-in request is what lets the activity go on to What's
        // New.
        shadowOf(tabs).receiveResult(optIn, Activity.RESULT_OK, null);
        Intent whatsNew = started(tabs).stream().filter(i -> page.equals(i.getComponent().getClassName())).findFirst().orElse(null);
        assertNotNull("What's New not started", whatsNew);
        // Starts the queued What's New intent as a real activity so its fragment and web view can
        // be inspected.
        WhatsNewActivity shown = (WhatsNewActivity) AccountData.start(whatsNew);
        assertTrue(shown.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof WhatsNewSelfhelpFragment);
        WebView web = (WebView) shown.findViewById(R.id.whats_new_message);
        assertEquals("file:///android_asset/en/whats_new.html", shadowOf(web).getLastLoadedUrl());

        // A second start must open neither What's New nor the opt-in; the opt-in is matched by
        // component, so any intent to that activity counts.
        List<Intent> again = started(launch(1));
        assertTrue(again.stream().noneMatch(i -> page.equals(i.getComponent().getClassName())
                || optIn.getComponent().equals(i.getComponent())));
    }

    @Test
    public void rateUsShowsOnHomeAfterFiveStartsAndAWeekAndRateOpensTheMarketForGood() {
        // Four starts, below the five the prompt needs, so nothing shows.
        launch(4);
        assertEquals("", AccountData.showingDialogText());
        // A week on; the instrumentedPackages setting above makes this reach the time the prompt
        // reads.
        ShadowSystemClock.advanceBy(Duration.ofDays(7));
        // Fifth start, but on the Options tab: only the Home screen shows the prompt.
        Intent options = new Intent(RuntimeEnvironment.getApplication(), MyTMobileActivity.class)
                .putExtra("active_tab_number_key", 5);
        // Tab 5 is Options, so this fifth start meets both the count and the week yet shows
        // nothing.
        AccountData.start(options);
        assertEquals("", AccountData.showingDialogText());

        // The sixth start opens Home by default, and there the prompt shows.
        Activity tabs = launch(1);
        String prompt = AccountData.showingDialogText();
        assertTrue(prompt, prompt.contains(AccountData.string(R.string.rate_us_title))
                && prompt.contains(AccountData.string(R.string.rate_us_text)));
        // Drains what the start queued, so the next read returns the store intent the tap starts.
        started(tabs);
        tap(AccountData.string(R.string.rate_us_now));
        assertEquals("", AccountData.showingDialogText());
        Intent market = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.valsaro.selfhelp", market.getDataString());

        // Another week and another start show nothing: after Rate now the prompt stays off.
        ShadowSystemClock.advanceBy(Duration.ofDays(7));
        launch(1);
        assertEquals("", AccountData.showingDialogText());
    }

    @Test
    public void rateUsRemindLaterCountsAgainAndNoThanksEndsIt() {
        launch(4);
        ShadowSystemClock.advanceBy(Duration.ofDays(7));
        launch(1);
        tap(AccountData.string(R.string.remind_me_later));
        ShadowSystemClock.advanceBy(Duration.ofDays(7));
        // Remind me later restarts the count: four starts after it, even a week later, show
        // nothing.
        launch(4);
        assertEquals("", AccountData.showingDialogText());
        // The fifth start since the reminder shows the prompt again.
        launch(1);
        assertTrue(AccountData.showingDialogText().contains(AccountData.string(R.string.rate_us_text)));

        // No thanks ends the prompt; a further week and start show nothing.
        tap(AccountData.string(R.string.no_thanks));
        ShadowSystemClock.advanceBy(Duration.ofDays(7));
        launch(1);
        assertEquals("", AccountData.showingDialogText());
    }

    @Test
    public void otherAppInstalledOffersItsUninstallAndClosingTheOfferFinishes() {
        // Installs a package under the other app's name; a start that finds it answers with the
        // uninstall offer.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.valsaro.pr.mytmobile";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);

        Activity tabs = launch(1);
        String offer = AccountData.showingDialogText();
        assertTrue(offer, offer.contains(AccountData.string(R.string.two_apk_installed_text))
                && offer.contains(AccountData.string(R.string.cancel)));
        started(tabs);
        tap(AccountData.string(R.string.uninstall));
        Intent uninstall = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.valsaro.pr.mytmobile", uninstall.getDataString());
        // Choosing Uninstall both starts ACTION_DELETE for that package and finishes this
        // activity.
        assertTrue(tabs.isFinishing());

        // The package is still installed, so the next start offers again; Cancel closes the offer,
        // starts nothing and also finishes.
        Activity again = launch(1);
        started(again);
        tap(AccountData.string(R.string.cancel));
        assertEquals("", AccountData.showingDialogText());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }

    @Test
    public void roamingWarningFromTheLaunchIntentShowsTheAssetTextAndOpensRoamingSettings() throws Exception {
        StartHarness.prepareDevice();
        Intent roaming = new Intent(RuntimeEnvironment.getApplication(), MyTMobileActivity.class)
                .putExtra("show_roaming_warning_key", true);
        // The warning comes only from the launch intent's show_roaming_warning_key extra, read as
        // the activity starts.
        Activity tabs = AccountData.start(roaming);
        String text;
        // Reads the same asset the dialog shows, so the check compares against its exact text.
        try (InputStream in = tabs.getAssets().open("roaming_popup_text.txt")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertNotNull(AccountData.viewWithText(warning.getWindow().getDecorView(), text));
        started(tabs);
        tap(AccountData.string(R.string.disable_data_roaming));
        assertFalse(warning.isShowing());
        // The button closes the warning and opens the system's data roaming settings.
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(tabs).getNextStartedActivity().getAction());
    }

    @Test
    public void usageNotificationPromptFollowsTheOptionsSetting() {
        StartHarness.prepareDevice();
        // Keeping the controller from buildActivity lets notificationClick send new intents to
        // this same instance.
        ActivityController<MyTMobileActivity> running = Robolectric.buildActivity(MyTMobileActivity.class).setup();
        MyTMobileActivity tabs = running.get();
        String src = "usage_windowshade_notification_src";
        String manage = AccountData.string(R.string.manage_notifcation_bar_text);
        // Switches away from Home first, so the assertion shows the notification click brings the
        // Home tab back.
        tabs.getTabHost().setCurrentTab(2);
        notificationClick(running, src);
        assertEquals(0, tabs.getTabHost().getCurrentTab());
        assertTrue(AccountData.showingDialogText().contains(manage));
        // Remind me again keeps the prompt on: the next click with this source shows it again.
        tap(AccountData.string(R.string.remind_me_again));
        notificationClick(running, src);
        assertTrue(AccountData.showingDialogText().contains(manage));

        // Dismiss turns the prompt off, so the next click shows nothing.
        tap(AccountData.string(R.string.dismiss));
        notificationClick(running, src);
        assertEquals("", AccountData.showingDialogText());
        // The same setting is the Options switch for usage in the notification bar.
        shadowOf((Activity) tabs).clickMenuItem(R.id.options);
        StartHarness.settle();
        // The current tab is an ActivityGroup, and the Options screen is that group's current
        // activity.
        Activity options = ((ActivityGroup) tabs.getCurrentActivity()).getCurrentActivity();
        assertTrue(options instanceof OptionsActivity);
        Checkable usageBar = (Checkable) options.findViewById(R.id.options_windowshade_usage_alert);
        // Dismiss also cleared this switch; turning it back on through its button makes the next
        // click show the prompt again.
        assertFalse(usageBar.isChecked());
        options.findViewById(R.id.options_windowshade_usage_alert_button).performClick();
        assertTrue(usageBar.isChecked());
        notificationClick(running, src);
        assertTrue(AccountData.showingDialogText().contains(manage));
    }
}
