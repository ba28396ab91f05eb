package com.valsaro.selfhelp;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valsaro.selfhelp.myaccount.wificalling.E911AddressEditActivity;
import com.valsaro.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The My Account screens reached from the tabs' rows (lines, orders, bills, payments, events,
 * alert settings, the upgrade offer, the E911 address), as a user opens them. A tall screen, so
 * that every list row is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class AccountScreensTest {

    /**
     * Runs before every test, so no test sees the previous test's edits to the account or the
     * static state the app kept in this process.
     */
    @Before
    public void freshAccount() throws Exception {
        AccountData.reset();
    }

    // ---- one test per screen and flow ----

    @Test
    public void usageTabLineRowShowsEachActiveLinesUsage() throws Exception {
        // The first launched screen is the one holding the multi-line row; the other tests reach
        // their rows through openTab from a fresh launch.
        Activity usage = StartHarness.launch(SelfHelp.class);
        Activity lines = AccountData.open(usage, usage.findViewById(R.id.multiline_listitem));
        String text = AccountData.screenText(lines);
        assertTrue(text, text.contains("206-555-0188, Sam Reyes"));
        assertTrue(text, text.contains("206-555-0177, Kit Tablet"));
        assertTrue(text, text.contains("206-555-0123, my line"));
        assertFalse("a cancelled line is left out: " + text, text.contains("Old Line"));

        // Groups start folded, so a line's usage text appears only after its group row is tapped
        // and its request has answered.
        tapGroup(lines, 0);
        text = AccountData.screenText(lines);
        assertTrue(text, text.contains("used: 140     remaining: 860"));
        assertTrue(text, text.contains("used: 1210     (unlimited)"));
        assertTrue(text, text.contains("(3.80 GB used | 1.20 GB remaining)"));
    }

    @Test
    public void planTabLineRowShowsALinesPlanAndServices() throws Exception {
        // button4 opens the tab whose line row is the multiline_listitem_layout view, not the
        // multiline_listitem row that the first screen uses.
        Activity plan = AccountData.openTab(StartHarness.launch(SelfHelp.class), R.id.button4);
        Activity lines = AccountData.open(plan, plan.findViewById(R.id.multiline_listitem_layout));
        // Group 1 is the line's plan group, which lists the plan and its services with their
        // prices.
        tapGroup(lines, 1);
        String text = AccountData.screenText(lines);
        assertTrue(text, text.contains("Plan & services"));
        assertTrue(text, text.contains("Talk & Text 1000 + 5GB"));
        assertTrue(text, text.contains("$60.00"));
        assertTrue(text, text.contains("World Calling"));
        assertTrue(text, text.contains("$5.00"));
    }

    @Test
    public void recentOrderStatusListsTheOrderAndOpensItsDetails() throws Exception {
        Activity alerts = AccountData.openTab(StartHarness.launch(SelfHelp.class), R.id.button2);
        Activity orders = AccountData.open(alerts, alerts.findViewById(R.id.recent_order_status));
        String text = AccountData.screenText(orders);
        assertTrue(text, text.contains("Shipped"));
        assertTrue(text, text.contains("Order number: W0012345"));

        // The first order row opens that order's details on the same screen, so the text is read
        // from the orders activity again and no new activity is opened.
        ListView list = orders.findViewById(R.id.order_status_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        text = AccountData.screenText(orders);
        assertTrue(text, text.contains("Carrier: Parcel Express"));
        assertTrue(text, text.contains("Tracking number: 1PX99887766"));
        assertTrue(text, text.contains("1 Phone X 64GB"));
        assertTrue(text, text.contains("$199.99"));
        assertTrue(text, text.contains("12-12-26 Shipped"));
    }

    @Test
    public void anOrderWhoseDateIsMissingIsStillListed() throws Exception {
        // Only the first order's time is blanked; the list must still show it and not drop the
        // row.
        AccountData.edit(a -> a.getAsJsonArray("orders").get(0).getAsJsonObject().addProperty("time", ""));
        Activity alerts = AccountData.openTab(StartHarness.launch(SelfHelp.class), R.id.button2);
        String text = AccountData.screenText(AccountData.open(alerts, alerts.findViewById(R.id.recent_order_status)));
        assertTrue(text, text.contains("Order number: W0012345"));
    }

    @Test
    public void billingHistoryGroupsExpandToTheirBill() throws Exception {
        Activity billing = AccountData.openTab(StartHarness.launch(SelfHelp.class), R.id.button3);
        // The bill summary row opens the history; populateListItem gave it the click id 160.
        Activity history = AccountData.open(billing, billing.findViewById(160));
        String text = AccountData.screenText(history);
        assertTrue(text, text.contains("Current bill"));
        assertTrue(text, text.contains("$84.37"));
        assertTrue(text, text.contains("10-27-26"));
        assertTrue(text, text.contains("09-27-26"));
        // The older bill's amounts stay hidden until its group is expanded, so $4.50 is absent
        // here and appears after tapping group 2.
        assertFalse(text, text.contains("$4.50"));

        tapGroup(history, 2);
        text = AccountData.screenText(history);
        assertTrue(text, text.contains("$4.50"));
        assertTrue(text, text.contains("$83.98"));
    }

    @Test
    public void paymentHistoryListsThePayments() throws Exception {
        Activity billing = AccountData.openTab(StartHarness.launch(SelfHelp.class), R.id.button3);
        Activity payments = AccountData.open(billing, billing.findViewById(120));
        String text = AccountData.screenText(payments);
        assertTrue(text, text.contains("Payment history"));
        assertTrue(text, text.contains("11/20/26"));
        assertTrue(text, text.contains("$79.12"));
        assertTrue(text, text.contains("$83.98"));
        assertTrue(text, text.contains("$81.40"));
    }

    @Test
    public void accountEventsLoadPageByPageAndOpenAnEvent() throws Exception {
        // Seven events are added, one day apart (the 11th to the 17th of the month), to make the
        // list run past one page.
        AccountData.edit(a -> {
            JsonArray events = a.getAsJsonArray("events");
            for (int i = 1; i <= 7; i++) {
                JsonObject e = new JsonObject();
                e.addProperty("id", "EV10" + (30 + i));
                e.addProperty("time", "2026-10-" + (10 + i) + "T09:00:00");
                e.addProperty("short", "Older event " + i);
                e.addProperty("category", "BILLING");
                e.addProperty("description", "Older event number " + i);
                events.add(e);
            }
        });
        Activity alerts = AccountData.openTab(StartHarness.launch(SelfHelp.class), R.id.button2);
        Activity events = AccountData.open(alerts, alerts.findViewById(R.id.account_events_item));
        ListView list = events.findViewById(R.id.alert_account_events_list);
        assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
        String text = AccountData.screenText(events);
        assertTrue(text, text.contains("Older event 3")); // newest first
        assertFalse(text, text.contains("Older event 2"));
        assertTrue(text, text.contains("Load more events"));

        // The last laid-out child is the footer row; tapping it asks for the next page.
        list.getChildAt(list.getChildCount() - 1).performClick();
        StartHarness.settle();
        text = AccountData.screenText(events);
        // The second page brings 2 events, fewer than a full page of 10, so the footer now reports
        // the end.
        assertEquals(12, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertTrue(text, text.contains("Older event 1"));
        assertTrue(text, text.contains("No more events"));

        // The second event row opens its details on this screen, as the order rows do.
        list.performItemClick(list.getChildAt(1), 1, 1);
        text = AccountData.screenText(events);
        assertTrue(text, text.contains("Event details"));
        assertTrue(text, text.contains("Order W0012345 is on its way."));
    }

    @Test
    public void alertSettingsToggleIsKeptWhenTheScreenOpensAgain() throws Exception {
        Activity alerts = AccountData.openTab(StartHarness.launch(SelfHelp.class), R.id.button2);
        Activity settings = AccountData.open(alerts, alerts.findViewById(R.id.alert_settings));
        // Row 0 is the minutes alert, and on a fresh account it starts off.
        CheckBox minutes = toggle(settings, 0);
        assertFalse(minutes.isChecked());
        minutes.performClick();
        assertEquals("Minutes usage alert is on", ShadowToast.getTextOfLatestToast());
        // The screen is finished and opened again from the same tab, so the checked state must
        // come from what was stored, not from the old view.
        settings.finish();

        settings = AccountData.open(alerts, alerts.findViewById(R.id.alert_settings));
        assertTrue(toggle(settings, 0).isChecked());
        // The plan's messages are unlimited: that alert cannot be turned on, and says why.
        assertFalse(toggle(settings, 1).isEnabled());
        ((View) toggle(settings, 1).getParent()).findViewById(R.id.caption_layout).performClick();
        // The caption opens an information dialog instead of toggling, since that row's checkbox
        // is disabled.
        String info = AccountData.dialogText(ShadowDialog.getLatestDialog());
        assertTrue(info, info.contains("Your plan has unlimited messages"));
    }

    @Test
    public void planTabOfferOpensTheUpgradeScreenWhichAddsTheService() throws Exception {
        // The CallerTunes offer: the account type names its service, the line lacks it, and the
        // service is open to the line.
        AccountData.edit(a -> {
            JsonObject settings = new JsonObject();
            settings.addProperty("CallerTune", "CTUNE");
            a.add("accountTypeSettings", settings);
            JsonArray features = a.getAsJsonArray("features");
            // The second feature is taken off the line and offered as eligible, so the line lacks
            // the service that the account type names.
            JsonObject tunes = features.remove(1).getAsJsonObject();
            tunes.addProperty("category", "Fun");
            a.getAsJsonArray("eligibleFeatures").add(tunes);
        });
        Activity plan = AccountData.openTab(StartHarness.launch(SelfHelp.class), R.id.button4);
        plan.findViewById(1).performClick(); // the offer row has the upgrade's code as its id
        Dialog offer = ShadowDialog.getLatestDialog();
        // The offer dialog's button1 starts the upgrade screen, and that screen adds the service
        // as it opens.
        Activity upgrade = AccountData.open(plan, offer.findViewById(R.id.button1));
        String text = AccountData.screenText(upgrade);
        assertTrue(text, text.contains("CallerTunes has been added to your line."));
        // The feature was removed from the line above, so finding CTUNE here proves the upgrade
        // stored it again.
        assertTrue(StandInServer.account().getAsJsonArray("features").toString().contains("\"CTUNE\""));
    }

    @Test
    public void e911AddressIsValidatedReviewedStoredAndShownAgain() throws Exception {
        Activity billing = AccountData.openTab(StartHarness.launch(SelfHelp.class), R.id.button3);
        // The row with click id 170 on this tab opens the E911 address form, filled with the
        // stored address.
        Activity edit = AccountData.open(billing, billing.findViewById(170));
        String text = AccountData.screenText(edit);
        assertTrue(text, text.contains("1200 Pine St"));
        assertTrue(text, text.contains("Seattle"));

        AccountData.type(edit, R.id.e911_address_1_edit_text, "77 Main Street");
        // A state the validator refuses; Next then shows the not-validated description on the form
        // itself and does not open the review.
        AccountData.type(edit, R.id.e911_state_edit_text, "ZZ");
        edit.findViewById(R.id.e911_next_button).performClick();
        StartHarness.settle();
        text = AccountData.screenText(edit);
        assertTrue(text, text.contains(edit.getString(R.string.e911_error_not_validated_description)));

        // Back takes the form out of the error so a corrected state can be typed into the same
        // screen.
        back(edit);
        // The state is typed in lower case; the review showing WA shows the address as the
        // validation request returned it.
        AccountData.type(edit, R.id.e911_state_edit_text, "wa");
        Activity review = AccountData.open(edit, edit.findViewById(R.id.e911_next_button));
        text = AccountData.screenText(review);
        assertTrue(text, text.contains("77 Main Street"));
        assertTrue("the address as validated: " + text, text.contains("WA"));

        review.findViewById(R.id.e911_submit_button).performClick();
        StartHarness.settle();
        text = AccountData.screenText(review);
        assertTrue(text, text.contains("Your E911 address has been updated."));
        assertEquals("77 Main Street", StandInServer.account().getAsJsonObject("e911").get("addr1").getAsString());
        review.findViewById(R.id.e911_submit_button).performClick(); // Done
        assertTrue(review.isFinishing());
        // Robolectric does not deliver activity results by itself, so the review's result code is
        // handed to the edit screen, which then finishes.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent,
                shadowOf(review).getResultCode(), null);
        assertTrue(edit.isFinishing());

        text = AccountData.screenText(AccountData.open(billing, billing.findViewById(170)));
        assertTrue(text, text.contains("77 Main Street"));
        assertFalse(text, text.contains("1200 Pine St"));
    }

    // ---- the rules and branches these screens rest on ----

    @Test
    public void anAccountWithoutOrdersOrPaymentsSaysSo() throws Exception {
        AccountData.edit(a -> {
            // Both lists are replaced with empty arrays, so each screen shows its empty-account
            // message and no rows.
            a.add("orders", new JsonArray());
            a.add("payments", new JsonArray());
        });
        Activity usage = StartHarness.launch(SelfHelp.class);
        Activity alerts = AccountData.openTab(usage, R.id.button2);
        String text = AccountData.screenText(AccountData.open(alerts, alerts.findViewById(R.id.recent_order_status)));
        assertTrue(text, text.contains("There is no active order on this account."));
        // The billing tab is opened from the same launched screen, not from the alerts screen.
        Activity billing = AccountData.openTab(usage, R.id.button3);
        text = AccountData.screenText(AccountData.open(billing, billing.findViewById(120)));
        assertTrue(text, text.contains("There are no recent payments on this account."));
    }

    @Test
    public void aLineWhoseUsageIsRefusedShowsTheShortErrorAndTheOthersStillLoad() throws Exception {
        Activity usage = StartHarness.launch(SelfHelp.class);
        Activity lines = AccountData.open(usage, usage.findViewById(R.id.multiline_listitem));
        // Sam's line leaves the account after the list was shown: the usage service refuses it.
        AccountData.edit(a -> a.getAsJsonArray("lines").remove(1));
        tapGroup(lines, 0);
        tapGroup(lines, 1);
        String text = AccountData.screenText(lines);
        // The refused line shows the short error, while the other line's figures still appear.
        assertTrue(text, text.contains(lines.getString(R.string.error_short)));
        assertTrue(text, text.contains("used: 0     remaining: 1000"));
    }

    @Test
    public void eventsEndWhenAPageIsShortNotWhenItIsFull() throws Exception {
        // Exactly one full page: the footer still offers more, and the empty next page ends it.
        AccountData.edit(a -> {
            JsonArray events = a.getAsJsonArray("events");
            for (int i = 1; i <= 5; i++) {
                // Copies of the first event with new ids and titles: 5 own events plus 5 copies
                // make exactly 10, one full page.
                JsonObject e = events.get(0).getAsJsonObject().deepCopy();
                e.addProperty("id", "EV20" + i);
                e.addProperty("short", "Copy " + i);
                events.add(e);
            }
        });
        Activity alerts = AccountData.openTab(StartHarness.launch(SelfHelp.class), R.id.button2);
        Activity events = AccountData.open(alerts, alerts.findViewById(R.id.account_events_item));
        ListView list = events.findViewById(R.id.alert_account_events_list);
        // A full first page cannot tell that nothing follows, so it still offers more.
        assertTrue(AccountData.screenText(events).contains("Load more events"));
        list.getChildAt(list.getChildCount() - 1).performClick();
        StartHarness.settle();
        // The next page comes back empty, so the count stays 10, and only then does the footer
        // report the end.
        assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertTrue(AccountData.screenText(events).contains("No more events"));
    }

    @Test
    public void aCallAbroadInTheCallLogBringsTheInternationalCallingOffer() throws Exception {
        // The device's call log: one call to London a minute ago.
        FakeCallLog.calls(60000L, "+442071234567");
        // The fake call log holds the one call; install puts it in place before the app reads it.
        FakeCallLog.install();
        AccountData.edit(a -> {
            JsonObject settings = new JsonObject();
            settings.addProperty("InternationalDiscounted", "IDC15");
            a.add("accountTypeSettings", settings);
            JsonObject idc = new JsonObject();
            idc.addProperty("id", "IDC15");
            idc.addProperty("name", "International Discount Calling");
            idc.addProperty("price", 15);
            a.getAsJsonArray("eligibleFeatures").add(idc);
        });
        Activity plan = AccountData.openTab(StartHarness.launch(SelfHelp.class), R.id.button4);
        assertTrue(AccountData.screenText(plan).contains("International calling"));
        // The row with id 2 opens the international calling offer dialog; its button1 then starts
        // the upgrade as in the CallerTunes test.
        plan.findViewById(2).performClick();
        Activity upgrade = AccountData.open(plan, ShadowDialog.getLatestDialog().findViewById(R.id.button1));
        String text = AccountData.screenText(upgrade);
        assertTrue(text, text.contains("International calling has been added to your line."));
        assertTrue(StandInServer.account().getAsJsonArray("features").toString().contains("\"IDC15\""));
    }

    @Test
    public void e911NextNeedsAFullAddressAndReviewBackKeepsTheForm() throws Exception {
        Activity billing = AccountData.openTab(StartHarness.launch(SelfHelp.class), R.id.button3);
        Activity edit = AccountData.open(billing, billing.findViewById(170));
        View next = edit.findViewById(R.id.e911_next_button);
        AccountData.type(edit, R.id.e911_zip_edit_text, "9810");
        // Next is enabled only while the ZIP has 5 digits, the state has 2 letters and the city is
        // not empty; each field is broken and fixed in turn.
        assertFalse("a ZIP code has 5 digits", next.isEnabled());
        AccountData.type(edit, R.id.e911_zip_edit_text, "98109");
        AccountData.type(edit, R.id.e911_state_edit_text, "W");
        assertFalse("a state has 2 letters", next.isEnabled());
        AccountData.type(edit, R.id.e911_state_edit_text, "WA");
        AccountData.type(edit, R.id.e911_city_edit_text, "");
        assertFalse("the city is needed", next.isEnabled());
        AccountData.type(edit, R.id.e911_city_edit_text, "Tacoma");
        assertTrue(next.isEnabled());

        // Next opens the review only when the fields pass, so this shows the form accepts Tacoma.
        Activity review = AccountData.open(edit, next);
        review.findViewById(R.id.e911_back_button).performClick();
        // The review's Back button sets the EDIT result and does not save.
        assertEquals(E911AddressEditActivity.EDIT, shadowOf(review).getResultCode());
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent,
                shadowOf(review).getResultCode(), null);
        assertFalse(edit.isFinishing());
        assertEquals("Seattle", StandInServer.account().getAsJsonObject("e911").get("city").getAsString());
    }

    // ---- helpers ----

    /** Taps a group row of the screen's expandable list and waits for its detail. */
    private static void tapGroup(Activity screen, int group) {
        // Group positions differ from list positions once groups are expanded, so the group index
        // goes through its packed position to a flat position.
        ExpandableListView list = screen.findViewById(R.id.list);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // getChildAt counts only laid-out rows, so the first visible position is subtracted; the
        // tall screen from the class's Config keeps every row laid out.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat,
                list.getItemIdAtPosition(flat));
        StartHarness.settle();
    }

    /** The checkbox of the alert settings row at this position. */
    private static CheckBox toggle(Activity settings, int row) {
        // The settings rows sit directly in a LinearLayout, so a row index is a child index; each
        // row holds its own toggle_btn.
        LinearLayout rows = settings.findViewById(R.id.list);
        return rows.getChildAt(row).findViewById(R.id.toggle_btn);
    }

    private static void back(Activity screen) {
        // Both the down and the up event are sent, because the activity acts on Back when the key
        // comes up after a tracked down.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
