package com.valsaro.selfhelp;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.valsaro.selfhelp.data.model.AccountTypeData;
import com.valsaro.selfhelp.myaccount.payment.vestarefill.VestaConfirmationActivity;
import com.valsaro.selfhelp.myaccount.payment.vestarefill.VestaTermsConditionsActivity;
import com.valsaro.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Refills of a prepaid account from its Billing tab: redeeming a refill card, and paying a refill
 * with a stored card (Vesta), against the stand-in account.
 */
@RunWith(RobolectricTestRunner.class)
public class PrepaidRefillTest {

    /**
     * Ten digits only; the number check rejects a nine-digit and a dashed variant, so both the
     * length and the digits-only form of this value matter.
     */
    private static final String REFILL_CARD = "8812345670";

    @Before
    public void prepaidAccount() throws Exception {
        // Reset comes first so the prepaid edit applies to fresh data and no test sees another's
        // used coupon or balance.
        AccountData.reset();
        AccountData.edit(a -> a.addProperty("accountType", "prepaid"));
    }

    @Test
    public void redeemingARefillCardAddsItsValueToTheBalance() throws Exception {
        Activity entry = tapRow(billingTab(), R.string.bill_coupon);
        // The whole screen text is the failure message, so a failed check shows what was actually
        // displayed.
        assertTrue(AccountData.screenText(entry), AccountData.screenText(entry).contains("Account balance: $0.00"));
        AccountData.type(entry, R.id.coupon_code, REFILL_CARD);
        String done = AccountData.screenText(tap(entry, R.id.submit_btn));
        assertTrue(done, done.contains("New balance: $25.00"));
        assertTrue(done, done.contains("Balance expires: 06-30-27"));
        JsonObject refill = StandInServer.account().getAsJsonObject("refill");
        // The redeemed card is stored as coupon 0, which the already-redeemed test relies on when
        // it marks that entry used in advance.
        assertTrue(refill.getAsJsonArray("coupons").get(0).getAsJsonObject().get("used").getAsBoolean());
        assertEquals(25.0, balance(), 0.001);
    }

    @Test
    public void refillingAnOpenAmountWithTheStoredCard() throws Exception {
        Activity terms = toTerms("40");
        String review = AccountData.screenText(terms);
        // $2.60 on $40 is 6.5%, and the total is 40 + 2.60 = 42.60.
        assertTrue(review, review.contains("Taxes and fees: $2.60"));
        assertTrue(review, review.contains("Total charge: $42.60"));
        ((CheckBox) terms.findViewById(R.id.acknowledge_cbox)).setChecked(true);
        Activity confirmation = tap(terms, R.id.submit_btn);
        String text = AccountData.screenText(confirmation);
        assertTrue(text, text.contains("Amount charged: $42.60"));
        // The two spaces before the asterisk must match the screen text exactly.
        assertTrue(text, text.contains("VS Ending in  *4242"));
        // The balance grows by the $40 amount, not by the $42.60 charged, so taxes and fees are
        // not credited.
        assertEquals(40.0, balance(), 0.001);
        String billing = AccountData.screenText(tap(confirmation, R.id.done_btn));
        assertTrue(billing, billing.contains("Account balance $40.00"));
    }

    // ---- the checks and branches the refills rest on ----

    @Test
    public void aRedeemedRefillCardShowsTheCouponErrorAndAddsNothing() throws Exception {
        // The card is marked used before any screen opens, so the server rejects it on submit
        // rather than the app rejecting it on entry.
        AccountData.edit(a -> a.getAsJsonObject("refill").getAsJsonArray("coupons").get(0)
                .getAsJsonObject().addProperty("used", true));
        Activity entry = tapRow(billingTab(), R.string.bill_coupon);
        AccountData.type(entry, R.id.coupon_code, REFILL_CARD);
        String text = AccountData.screenText(tap(entry, R.id.submit_btn));
        assertTrue(text, text.contains(entry.getString(R.string.coupon_complete_error)));
        assertEquals(0.0, balance(), 0.001);
    }

    @Test
    public void aRefillCardNumberIsCheckedBeforeItIsSent() throws Exception {
        Activity entry = tapRow(billingTab(), R.string.bill_coupon);
        // One value is a digit short and the other has the right digit count plus a dash, so both
        // the length and the form are checked.
        for (String wrong : new String[] {"881234567", "8812-34567"}) {
            AccountData.type(entry, R.id.coupon_code, wrong);
            // The click goes straight to the button rather than through tap, because the check
            // should stop the flow at a dialog and leave no screen to follow.
            entry.findViewById(R.id.submit_btn).performClick();
            assertTrue(wrong, AccountData.showingDialogText().contains(entry.getString(R.string.coupon_entry_error)));
            assertNull(wrong, shadowOf(entry).getNextStartedActivity());
        }
    }

    @Test
    public void anOpenAmountOutsideItsRangeShowsTheRange() throws Exception {
        Activity methods = tapRow(billingTab(), R.string.bill_refill);
        methods.findViewById(R.id.payotheramountRB).performClick();
        // One cent above the $100.00 bound given in the expected message.
        AccountData.type(methods, R.id.pay_other_amount, "100.01");
        methods.findViewById(R.id.next_btn).performClick();
        assertTrue(AccountData.showingDialogText(),
                AccountData.showingDialogText().contains("Enter an amount between $10.00 and $100.00."));
        assertNull(shadowOf(methods).getNextStartedActivity());
    }

    @Test
    public void theTermsMustBeAcceptedBeforeTheRefillIsSent() throws Exception {
        Activity terms = toTerms("40");
        terms.findViewById(R.id.submit_btn).performClick();
        assertTrue(AccountData.showingDialogText(),
                AccountData.showingDialogText().contains(terms.getString(R.string.you_must_accept_tc_to_proceed)));
        assertNull(shadowOf(terms).getNextStartedActivity());
    }

    @Test
    public void aRefillDeclinedBecauseTheTaxChangedShowsTheSystemError() throws Exception {
        // At $40, a 7.5% rate gives $3.00 in tax, which no longer matches the quoted $2.60.
        Activity terms = toTerms("40");
        // The tax rate changes after the quote: the payment server declines the quoted tax.
        AccountData.edit(a -> a.getAsJsonObject("refill").addProperty("taxPercent", 7.5));
        ((CheckBox) terms.findViewById(R.id.acknowledge_cbox)).setChecked(true);
        Activity confirmation = tap(terms, R.id.submit_btn);
        // The confirmation screen still opens; only its text reports the decline, and the balance
        // stays at zero.
        assertTrue(confirmation instanceof VestaConfirmationActivity);
        String text = AccountData.screenText(confirmation);
        assertTrue(text, text.contains(confirmation.getString(R.string.submit_payment_error_msg_system_error)));
        assertEquals(0.0, balance(), 0.001);
    }

    // ---- helpers ----

    /** The Billing tab of the prepaid account; the app took the type from the account-type file. */
    private static Activity billingTab() throws Exception {
        Activity usage = StartHarness.launch(SelfHelp.class);
        // Confirms that the app stored the prepaid type set in the account data before the tab is
        // opened.
        assertEquals(AccountTypeData.AccountType.PREPAID, MyAccountPersistence.getAccountType());
        return AccountData.openTab(usage, R.id.button3);
    }

    /** Refill screens up to the review: an open amount, the stored card and its details. */
    private static Activity toTerms(String amount) throws Exception {
        Activity methods = tapRow(billingTab(), R.string.bill_refill);
        methods.findViewById(R.id.payotheramountRB).performClick();
        AccountData.type(methods, R.id.pay_other_amount, amount);
        Activity security = tap(methods, R.id.next_btn);
        // These card details are required to get past the security screen; the expiry year is
        // entered with four digits.
        AccountData.type(security, R.id.credit_card_expiration_mm, "08");
        AccountData.type(security, R.id.credit_card_expiration_yy, "2028");
        AccountData.type(security, R.id.credit_card_zipcode, "98101");
        AccountData.type(security, R.id.phonenumber_entry, "2065550123");
        Activity terms = tap(security, R.id.next_btn);
        // Fails here, rather than in a later findViewById, if the flow stopped short of the terms
        // screen.
        assertTrue(terms instanceof VestaTermsConditionsActivity);
        return terms;
    }

    private static double balance() {
        // Reads balance.refill from the server's current account JSON, so it reflects what the
        // server credited rather than what the screen shows.
        return StandInServer.account().getAsJsonObject("balance").get("refill").getAsDouble();
    }

    private static Activity tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        return AccountData.follow(screen);
    }

    /** Taps the list row whose caption is this string. */
    private static Activity tapRow(Activity screen, int captionId) throws Exception {
        View caption = AccountData.viewWithText(screen.getWindow().getDecorView(), screen.getString(captionId));
        View row = caption;
        // The caption text is often not clickable itself, so the loop climbs through its parents
        // to the first view with a click listener, which is taken as the row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        return AccountData.follow(screen);
    }
}
