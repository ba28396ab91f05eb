/*
 * Drives plan and service changes through the Plan and Usage tabs screen by screen. It then checks
 * both the texts each screen shows and the account JSON held by StandInServer. Each test starts
 * from the account AccountData.reset restores, which prepaid can turn prepaid. The test opens a
 * tab, walks the list, detail and confirmation screens with AccountData.open, and ends with done
 * to see the tab again. The first group covers whole jobs, and the second covers refusals and
 * branches such as a short balance, a bad PIN, an unpaid plan and a service already on the line.
 */
package com.valsaro.selfhelp;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valsaro.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.function.Consumer;

import static com.valsaro.selfhelp.AccountData.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plans and services (features), changed from the Plan and Usage tabs as a user does it; the
 * stand-in applies each change, so the tabs afterwards show it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlansFeaturesTest {
    /**
     * The PIN the reset account accepts; a different four-digit PIN, 1111, is refused in
     * aWrongPinIsRefusedWithTheCodesOwnMessage.
     */
    private static final String PIN = "7315";

    @Before
    public void freshAccount() throws Exception {
        // Runs before every test, so changes one test makes to the account do not carry into the
        // next.
        AccountData.reset();
    }

    // ---- the jobs ----

    @Test
    public void postpaidServiceIsAddedInPlaceOfItsConflict() throws Exception {
        Activity plan = planTab();
        Activity list = AccountData.open(plan, plan.findViewById(R.id.postpaid_change_services_layout));
        ExpandableListView features = list.findViewById(R.id.feature_eligible_list);
        // International is a group of the expandable list; clicking it expands the group, so that
        // its child Mexico Calling gets a row for listRow to find on the next line.
        View international = listRow(features, "International");
        features.performItemClick(international, features.getPositionForView(international), 0);
        Activity detail = AccountData.open(list, listRow(features, "Mexico Calling"));
        String text = AccountData.screenText(detail);
        // The detail lists World Calling under the conflicts heading, so adding Mexico Calling
        // replaces it.
        assertTrue(text, text.contains(string(R.string.planfeat_postpaid_conflicts_title) + "\nWorld Calling"));

        Activity confirmation = AccountData.open(detail, detail.findViewById(R.id.submit_btn));
        text = AccountData.screenText(confirmation);
        assertTrue(text, text.contains(string(R.string.planfeat_postpaid_conf_title)));
        assertTrue(text, text.contains("Mexico Calling\nUnlimited calls to landlines and mobiles in Mexico.\n$5.00"));

        // Back on the Plan tab, the new service is listed at its price and the conflicting one is
        // no longer on the line.
        text = AccountData.screenText(done(confirmation));
        assertTrue(text, text.contains("Mexico Calling\n$5.00"));
        assertFalse(text, text.contains("World Calling"));
    }

    @Test
    public void prepaidPlanChangeIsScheduledForTheRenewal() throws Exception {
        // An empty consumer keeps the prepaid defaults, including a refill balance of 100.
        prepaid(a -> { });
        Activity plan = planTab();
        Activity list = AccountData.open(plan, plan.findViewById(R.id.prepaid_change_plan_layout));
        Activity detail = AccountData.open(list, row(list, R.id.plan_eligible_list, "Unlimited Everything"));
        assertTrue(AccountData.screenText(detail).contains(string(R.string.planfeat_plan_change_on_renewal)));

        Activity confirmation = submit(detail, PIN);
        String text = AccountData.screenText(confirmation);
        assertTrue(text, text.contains(string(R.string.planfeat_plan_conf_title) + "\nUnlimited Everything\n$80.00"));
        // The plan is paid at renewal, so the confirmation carries the effective-when-paid note.
        assertTrue(text, text.contains(string(R.string.plan_prepaid_conf_effective_paid)));

        text = AccountData.screenText(done(confirmation));
        assertTrue(text, text.contains(string(R.string.planfeat_scheduled_plan) + "\nUnlimited Everything\n$80.00"));
        // The current plan is still shown next to the scheduled one until renewal.
        assertTrue(text, text.contains("Talk & Text 1000 + 5GB\n$60.00"));
    }

    @Test
    public void prepaidScheduledPlanChangeIsCancelled() throws Exception {
        // Starts with UNL80 already pending, so the plan appears in the pending list rather than
        // the eligible one.
        prepaid(a -> a.addProperty("pendingPlan", "UNL80"));
        Activity plan = planTab();
        Activity list = AccountData.open(plan, plan.findViewById(R.id.prepaid_change_plan_layout));
        Activity detail = AccountData.open(list, row(list, R.id.plan_pending_list, "Unlimited Everything"));
        assertTrue(AccountData.screenText(detail).contains(string(R.string.planfeat_plan_remove_info)));

        Activity confirmation = submit(detail, PIN);
        String text = AccountData.screenText(confirmation);
        assertTrue(text, text.contains(string(R.string.planfeat_plan_remove_conf_title) + "\nUnlimited Everything"));

        text = AccountData.screenText(done(confirmation));
        // Once the change is cancelled, neither the plan name nor the scheduled-plan heading
        // remains on the tab.
        assertFalse(text, text.contains("Unlimited Everything"));
        assertFalse(text, text.contains(string(R.string.planfeat_scheduled_plan)));
    }

    @Test
    public void prepaidEarlyRenewalChargesThePlanAndItsServices() throws Exception {
        prepaid(a -> { });
        Activity usage = StartHarness.launch(SelfHelp.class);
        Activity detail = AccountData.open(usage, usage.findViewById(R.id.prepaid_renewal));
        String text = AccountData.screenText(detail);
        // The renewal charges the plan plus both services: 60.00 + 5.00 + 1.99 = 66.99.
        assertTrue(text, text.contains("Talk & Text 1000 + 5GB\n$60.00\nWorld Calling\n$5.00\nCallerTunes\n$1.99"));

        Activity confirmation = submit(detail, PIN);
        text = AccountData.screenText(confirmation);
        assertTrue(text, text.contains(string(R.string.planfeat_renew_conf_title)));
        assertTrue(text, text.contains(string(R.string.planfeat_charged_amount) + "\n$66.99"));
        JsonObject account = StandInServer.account();
        // The charge comes out of the refill balance of 100: 100 - 66.99 = 33.01.
        assertEquals(new BigDecimal("33.01"), account.getAsJsonObject("balance").get("refill").getAsBigDecimal());
        // A new period starts today.
        assertEquals(LocalDate.now(ZoneId.of(account.get("timeZone").getAsString())).toString(),
                account.getAsJsonObject("cycle").get("start").getAsString());

        text = AccountData.screenText(done(confirmation));
        assertTrue(text, text.contains("$33.01"));
    }

    @Test
    public void prepaidServiceIsAddedAndItsConflictGoes() throws Exception {
        prepaid(a -> { });
        Activity plan = planTab();
        Activity list = AccountData.open(plan, plan.findViewById(R.id.prepaid_change_services_layout));
        Activity detail = AccountData.open(list, row(list, R.id.feature_eligible_list, "Mexico Calling"));
        String text = AccountData.screenText(detail);
        assertTrue(text, text.contains(string(R.string.planfeat_prepaid_conflicts_title) + "\nWorld Calling"));
        // The prorated price is read as shown, so the expected charge does not depend on where
        // today falls in the cycle.
        String prorated = ((TextView) detail.findViewById(R.id.feature_prorated_price)).getText().toString();

        Activity confirmation = submit(detail, PIN);
        text = AccountData.screenText(confirmation);
        assertTrue(text, text.contains(string(R.string.feature_prepaid_conf_immediate_add_paid) + "\nMexico Calling\n$5.00"));
        assertTrue(text, text.contains(string(R.string.planfeat_charged_amount) + "\n" + prorated));
        // substring(1) drops the dollar sign; a shown price of $2.50, for example, would leave 100
        // - 2.50 = 97.50 in the refill balance.
        assertEquals(new BigDecimal("100").subtract(new BigDecimal(prorated.substring(1))),
                StandInServer.account().getAsJsonObject("balance").get("refill").getAsBigDecimal());

        text = AccountData.screenText(done(confirmation));
        // The added service is listed after CallerTunes among the additional services, and World
        // Calling is gone.
        assertTrue(text, text.contains(string(R.string.planfeat_additional_services) + "\nCallerTunes\n$1.99\nMexico Calling\n$5.00"));
        assertFalse(text, text.contains("World Calling"));
    }

    @Test
    public void prepaidServiceRemovalIsScheduledForTheRenewal() throws Exception {
        prepaid(a -> { });
        Activity plan = planTab();
        Activity list = AccountData.open(plan, plan.findViewById(R.id.prepaid_change_services_layout));
        // CallerTunes is taken from the current list, so its removal waits for the renewal instead
        // of happening now.
        Activity detail = AccountData.open(list, row(list, R.id.feature_current_list, "CallerTunes"));
        assertTrue(AccountData.screenText(detail).contains(string(R.string.feature_prepaid_detail_remove_current_paid_info)));

        Activity confirmation = submit(detail, PIN);
        String text = AccountData.screenText(confirmation);
        assertTrue(text, text.contains(string(R.string.feature_prepaid_conf_remove_current_paid_title) + "\nCallerTunes"));

        text = AccountData.screenText(done(confirmation));
        // After Done, the service is still shown, now under the pending-removals heading.
        assertTrue(text, text.contains(string(R.string.planfeat_pending_removals) + "\nCallerTunes"));
    }

    @Test
    public void aWrongPinIsRefusedWithTheCodesOwnMessage() throws Exception {
        prepaid(a -> { });
        Activity plan = planTab();
        Activity list = AccountData.open(plan, plan.findViewById(R.id.prepaid_change_plan_layout));
        Activity detail = AccountData.open(list, row(list, R.id.plan_eligible_list, "Unlimited Everything"));
        // 1111 has four digits, so the form lets it through to the confirmation screen, which then
        // shows the invalid-PIN message instead of the title.
        Activity confirmation = submit(detail, "1111");

        String text = AccountData.screenText(confirmation);
        assertTrue(text, text.contains(string(R.string.feature_prepaid_pin_invalid)));
        assertFalse(text, text.contains(string(R.string.planfeat_plan_conf_title)));
        // No plan change was recorded on the account.
        assertFalse(StandInServer.account().has("pendingPlan"));
    }

    // ---- rules and branches the jobs rest on ----

    @Test
    public void aBalanceShortOfTheProratedPriceOffersARefillInstead() throws Exception {
        // The cycle is set relative to today, with 5 days gone and 24 left, so the prorated price
        // comes from these fixed dates, and a balance of 1 is short of it.
        LocalDate today = LocalDate.now();
        prepaid(a -> {
            // Runs after prepaid has set the refill to 100, so this value replaces it.
            a.getAsJsonObject("balance").addProperty("refill", 1);
            a.getAsJsonObject("cycle").addProperty("start", today.minusDays(5).toString());
            a.getAsJsonObject("cycle").addProperty("end", today.plusDays(24).toString());
        });
        Activity plan = planTab();
        Activity list = AccountData.open(plan, plan.findViewById(R.id.prepaid_change_services_layout));
        Activity detail = AccountData.open(list, row(list, R.id.feature_eligible_list, "Mobile Hotspot"));
        String text = AccountData.screenText(detail);
        assertTrue(text, text.contains(string(R.string.planfeat_current_balance) + "\n$1.00"));
        // With the balance short, no PIN field is offered.
        assertFalse(text, text.contains(string(R.string.planfeat_pin_label)));

        Button refill = detail.findViewById(R.id.submit_btn);
        assertEquals(string(R.string.refill_button), refill.getText().toString());
        refill.performClick();
        // The plan tab is shown first and hands over to the billing tab.
        Activity tab = AccountData.start(shadowOf(detail).getNextStartedActivity());
        assertEquals("com.valsaro.intent.action.billing", shadowOf(tab).getNextStartedActivity().getAction());
    }

    @Test
    public void aPinOfOtherThanFourDigitsIsNotSent() throws Exception {
        prepaid(a -> { });
        Activity plan = planTab();
        Activity list = AccountData.open(plan, plan.findViewById(R.id.prepaid_change_services_layout));
        Activity detail = AccountData.open(list, row(list, R.id.feature_current_list, "CallerTunes"));
        ((EditText) detail.findViewById(R.id.pin_edit)).setText("731");
        // The three digits typed above must bring up the PIN error dialog, and the tap must start
        // no screen.
        detail.findViewById(R.id.submit_btn).performClick();

        assertNull(shadowOf(detail).getNextStartedActivity());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(StartHarness.visibleTexts(popup.getWindow().getDecorView())
                .contains(string(R.string.feature_prepaid_enter_pin_error)));
    }

    @Test
    public void aScheduledServiceIsCancelledRatherThanRemoved() throws Exception {
        prepaid(a -> { });
        Activity plan = planTab();
        Activity list = AccountData.open(plan, plan.findViewById(R.id.prepaid_change_services_layout));
        // Handset Protection is still scheduled to be added, so it sits in the pending-add list
        // and is cancelled rather than removed.
        Activity detail = AccountData.open(list, row(list, R.id.feature_pending_add_list, "Handset Protection"));
        assertTrue(AccountData.screenText(detail).contains(string(R.string.feature_prepaid_detail_remove_pending_info)));

        String text = AccountData.screenText(submit(detail, PIN));
        assertTrue(text, text.contains(string(R.string.feature_prepaid_conf_remove_pending_title)));
        // The cancelled service, id PROT, is gone from the account's features entirely.
        assertFalse(StandInServer.account().getAsJsonArray("features").toString().contains("\"PROT\""));
    }

    @Test
    public void anUnpaidPlanCannotBeChanged() throws Exception {
        // A past-due amount of 12.5 marks the plan unpaid; the list shows a notice, and the detail
        // offers no form.
        prepaid(a -> a.getAsJsonObject("balance").addProperty("pastDue", 12.5));
        Activity plan = planTab();
        Activity list = AccountData.open(plan, plan.findViewById(R.id.prepaid_change_plan_layout));
        assertTrue(AccountData.screenText(list).contains(string(R.string.planfeat_prepaid_unpaid_notice)));
        Activity detail = AccountData.open(list, row(list, R.id.plan_eligible_list, "Unlimited Everything"));

        String text = AccountData.screenText(detail);
        // The detail shows the system error in place of the form, with no PIN field.
        assertTrue(text, text.contains(string(R.string.feature_prepaid_conf_system_error)));
        assertFalse(text, text.contains(string(R.string.planfeat_pin_label)));
    }

    @Test
    public void aPostpaidServiceTheServerNoLongerOffersIsRefused() throws Exception {
        Activity plan = planTab();
        Activity list = AccountData.open(plan, plan.findViewById(R.id.postpaid_change_services_layout));
        // Meanwhile the service was added to the line elsewhere.
        AccountData.edit(a -> a.getAsJsonArray("features").add(JsonParser.parseString(
                "{\"id\": \"HOTSPOT\", \"name\": \"Mobile Hotspot\", \"price\": 15.00, \"status\": \"current\"}")));
        // The list was loaded before the edit, so Mobile Hotspot still appears there as eligible;
        // the detail opened from it shows the system error and no Submit button.
        Activity detail = AccountData.open(list, listRow(list.findViewById(R.id.feature_eligible_list), "Mobile Hotspot"));

        String text = AccountData.screenText(detail);
        assertTrue(text, text.contains(string(R.string.feature_postpaid_conf_system_error)));
        assertFalse(text, text.contains(string(R.string.submit)));
    }

    // ---- moving through the screens ----

    private static void prepaid(Consumer<JsonObject> more) throws Exception {
        // Sets the account type and a refill balance of 100, then hands the account to the
        // consumer; its edits come last, so they override these defaults.
        AccountData.edit(a -> {
            a.addProperty("accountType", "prepaid");
            a.getAsJsonObject("balance").addProperty("refill", 100);
            more.accept(a);
        });
    }

    private static Activity planTab() throws Exception {
        // button4 is the tab button that opens the Plan tab from the freshly launched app.
        return AccountData.openTab(StartHarness.launch(SelfHelp.class), R.id.button4);
    }

    private static Activity submit(Activity detail, String pin) {
        ((EditText) detail.findViewById(R.id.pin_edit)).setText(pin);
        // Fills the PIN field before the submit tap, so the screen opened next reflects that PIN.
        return AccountData.open(detail, detail.findViewById(R.id.submit_btn));
    }

    /** Taps Done on a confirmation and opens the tab it returns to. */
    private static Activity done(Activity confirmation) {
        return AccountData.open(confirmation, confirmation.findViewById(R.id.done_btn));
    }

    /** The row of a list layout that shows this text. */
    private static View row(Activity screen, int listId, String text) {
        ViewGroup list = screen.findViewById(listId);
        // Scans the list's direct children and returns the first whose visible texts include the
        // given one.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartHarness.visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The message lists what the list does show, to tell a missing row from a misnamed one.
        throw new AssertionError("no row " + text + " in " + StartHarness.visibleTexts(list));
    }

    /** The row of a list view that shows this text, with the list laid out tall enough for all. */
    private static View listRow(ExpandableListView list, String text) {
        // An ExpandableListView makes views only for rows that fit its laid-out size, so it is
        // measured and laid out at 480 by 4000 pixels first, which gives the rows these tests look
        // for a view.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartHarness.visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + StartHarness.visibleTexts(list));
    }
}
