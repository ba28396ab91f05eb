/*
 * Drives postpaid bill payments screen by screen from a fresh account, starting at the Billing
 * tab's Pay now and the sign-in. It checks both the screen texts and the payments and balance held
 * by StandInServer. Each path runs through choose, entry, card lookup or security code, review
 * with its acknowledgement box, and confirmation, then back to Billing. tap advances one screen or
 * returns null when the tap started none; together with the dialog text, this is how refusals on a
 * form are detected. The last test calls PaymentUtils directly to check how server messages map to
 * user texts.
 */
package com.valsaro.selfhelp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.myaccount.payment.PaymentUtils;
import com.valsaro.selfhelp.myaccount.payment.manualpayment.ManPayCCSecurityActivity;
import com.valsaro.selfhelp.myaccount.payment.manualpayment.ManPayReviewTermsActivity;
import com.valsaro.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.valsaro.selfhelp.AccountData.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying a postpaid bill from the Billing tab (Pay now, then the sign-in): with a stored method,
 * with a new card and with a new bank account, and the checks those screens make.
 */
@RunWith(RobolectricTestRunner.class)
public class PostpaidPaymentTest {

    /**
     * Passes the card-number check and leads from the lookup straight to the security-code screen.
     */
    private static final String VISA = "4111111111111111";
    /** In the data file's "5200" range: a card the lookup calls HYBRID. */
    private static final String HYBRID_MC = "5200828282828210";
    /** Passes the card-number check, but no card range of the data file has it. */
    private static final String UNKNOWN_CARD = "3530111333300000";

    @Before
    public void freshAccount() throws Exception {
        // Restores the account before every test, so each starts with $84.37 due and the stored
        // VISA ending 4242.
        AccountData.reset();
    }

    @Test
    public void storedCardPaysTheAmountDue() throws Exception {
        Activity choose = paymentChoice();
        assertShows(choose, "Pay the amount due ($84.37)", "Pay with VISA Ending in *4242");
        Activity review = tap(choose, R.id.next_btn);
        assertShows(review, "Payment amount $84.37", "Payment method VISA Ending in *4242",
                "authorize a charge of $84.37 to this credit card");
        review.findViewById(R.id.acknowledge_cbox).performClick();
        Activity confirmation = tap(review, R.id.submit_btn);
        // The receipt shows the account number and an authorization number starting with A.
        assertShows(confirmation, "Account number 961234570", "Payment amount $84.37", "Authorization number A");
        Activity billing = tap(confirmation, R.id.done_btn);
        // Paying the full 84.37 leaves a balance of 0.00 and records it as the last payment.
        assertShows(billing, "Current balance $0.00", "Last payment received $84.37");
    }

    @Test
    public void aConfirmationRotatedWhileItsPaymentIsOutPaysOnceAndShowsTheReceipt() throws Exception {
        Activity choose = paymentChoice();
        Activity review = tap(choose, R.id.next_btn);
        review.findViewById(R.id.acknowledge_cbox).performClick();
        review.findViewById(R.id.submit_btn).performClick();
        // The submit intent is taken before its activity exists, so that the test itself can build
        // and rotate the confirmation screen.
        Intent submit = shadowOf(review).getNextStartedActivity();
        // The number of payments on record before the confirmation starts.
        int paid = StandInServer.account().getAsJsonArray("payments").size();
        ActivityController<? extends Activity> confirmation =
                Robolectric.buildActivity(AccountData.activityClass(submit), submit).setup();
        Configuration landscape = new Configuration(confirmation.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Rotates to landscape right after setup; settle then lets the outstanding work finish
        // before the count is checked.
        confirmation.configurationChange(landscape);
        StartHarness.settle();
        // Exactly one more payment: the rotation neither drops the payment nor sends it twice.
        assertEquals(paid + 1, StandInServer.account().getAsJsonArray("payments").size());
        assertShows(confirmation.get(), "Payment amount $84.37", "Authorization number A");
    }

    @Test
    public void newCardPaysAfterLookupHybridQuestionAndSecurityCode() throws Exception {
        Activity entry = newCardEntry("20");
        Activity hybrid = cardNumber(entry, HYBRID_MC);
        // The lookup calls this card HYBRID, so the screen asks whether to process it as a MC
        // transaction.
        assertShows(hybrid, "Card number MC Ending in  *8210", "Process this payment as a MC transaction");
        ((CompoundButton) hybrid.findViewById(R.id.credit_card)).setChecked(true);
        // Answering credit leads to the security-code screen.
        Activity security = tap(hybrid, R.id.next_btn);
        Activity review = securityDetails(security, "123", "98101");
        assertShows(review, "Billing ZIP code 98101", "authorize a charge of $20.00 to this credit card");
        review.findViewById(R.id.acknowledge_cbox).performClick();
        Activity confirmation = tap(review, R.id.submit_btn);
        assertShows(confirmation, "Payment amount $20.00", "Payment method MC Ending in  *8210", "Authorization number A");
        Activity billing = tap(confirmation, R.id.done_btn);
        // Paying 20 of the 84.37 due leaves 84.37 - 20.00 = 64.37.
        assertShows(billing, "Current balance $64.37", "Last payment received $20.00");
    }

    @Test
    public void newBankAccountTakesTheCheckBranch() throws Exception {
        Activity choose = paymentChoice();
        // Picking the bank-account method leads to the check entry form instead of the card form.
        check(choose, R.string.manual_payment_bankingacct_check);
        Activity entry = tap(choose, R.id.next_btn);
        AccountData.type(entry, R.id.check_name, "Dana Reyes");
        AccountData.type(entry, R.id.check_routing, "123456780");
        AccountData.type(entry, R.id.check_account, "99887766");
        Activity review = tap(entry, R.id.next_btn);
        assertShows(review, "Name on bank account Dana Reyes", "authorize a debit of $84.37 from this bank account");
        review.findViewById(R.id.acknowledge_cbox).performClick();
        Activity confirmation = tap(review, R.id.submit_btn);
        assertShows(confirmation, "Payment method Bank account Ending in  *7766");
        JsonObject account = StandInServer.account();
        JsonArray payments = account.getAsJsonArray("payments");
        // The newest payment records method ECP plus the last four digits of the account number
        // 99887766.
        assertEquals("ECP-7766", payments.get(payments.size() - 1).getAsJsonObject().get("method").getAsString());
        assertEquals(0, account.getAsJsonObject("balance").get("amountDue").getAsBigDecimal().signum());
    }

    @Test
    public void paymentAmountMustBeFromOneDollarAndWarnsAboveTheAmountDue() throws Exception {
        Activity choose = paymentChoice();
        check(choose, R.string.postpaidpay_pay_other_amount);
        String invalid = "Enter an amount between $1.00 and $25000.00.";
        // Empty, just under $1.00 and just over $25000.00 are each refused: no screen starts and
        // the range dialog shows.
        for (String amount : new String[] {"", "0.99", "25000.01"}) {
            AccountData.type(choose, R.id.pay_other_amount, amount);
            assertNull(amount, tap(choose, R.id.next_btn));
            assertTrue(amount, AccountData.showingDialogText().contains(invalid));
        }
        AccountData.type(choose, R.id.pay_other_amount, "100");
        // 100 is above the 84.37 due, so the tap asks to continue instead of moving on.
        assertNull(tap(choose, R.id.next_btn));
        assertTrue(AccountData.showingDialogText()
                .contains("The payment of $100.00 is larger than the amount due of $84.37. Continue?"));
        press(R.string.yes);
        // Yes in that dialog starts the review screen, which openNext then opens.
        Activity review = AccountData.openNext(choose);
        assertShows(review, "Payment amount $100.00");
    }

    @Test
    public void cardNumbersThatFailTheLuhnCheckOrTheLookupGoNoFurther() throws Exception {
        Activity entry = newCardEntry("20");
        AccountData.type(entry, R.id.cc_name, "Dana Reyes");
        // Only the last digit differs from the VISA number, so the Luhn check fails and the form
        // stops it with the card-number warning.
        AccountData.type(entry, R.id.cc_number, "4111111111111112");
        assertNull(tap(entry, R.id.next_btn));
        assertTrue(AccountData.showingDialogText().contains(cardWarning(R.string.you_must_enter_valid_card_number)));

        AccountData.type(entry, R.id.cc_number, UNKNOWN_CARD);
        // This number passes the form and reaches the lookup screen, where no range matches; that
        // screen shows the server-error message and starts nothing.
        Activity validation = tap(entry, R.id.next_btn);
        assertNull(shadowOf(validation).getNextStartedActivity());
        assertShows(validation, new DataException(DataException.SERVER_ERROR).getUserMessage().toString());
    }

    @Test
    public void wrongSecurityCodeIsCaughtOnTheFormAndAWrongZipIsDeclined() throws Exception {
        Activity security = cardNumber(newCardEntry("20"), VISA);
        assertTrue(security instanceof ManPayCCSecurityActivity);
        // A two-digit code is refused on the form with the security-code warning.
        assertNull(securityDetails(security, "12", "98101"));
        assertTrue(AccountData.showingDialogText().contains(cardWarning(R.string.you_must_enter_cvv_number)));

        // 98102 passes the form, but the payment made with it is declined at submit.
        Activity review = securityDetails(security, "123", "98102");
        review.findViewById(R.id.acknowledge_cbox).performClick();
        Activity confirmation = tap(review, R.id.submit_btn);
        assertShows(confirmation, string(R.string.payment_confirmation_error));
        assertEquals(string(R.string.back), ((Button) confirmation.findViewById(R.id.done_btn)).getText().toString());
        // The declined payment leaves the amount due at 84.37.
        assertEquals("84.37", StandInServer.account().getAsJsonObject("balance").get("amountDue").getAsString());
        // Back returns to the payment details, not to the Billing tab.
        assertNull(tap(confirmation, R.id.done_btn));
        // The Back button only finishes the confirmation and starts nothing.
        assertTrue(confirmation.isFinishing());
    }

    @Test
    public void hybridCardNeedsAnAnswerAndAsDebitSkipsTheSecurityCode() throws Exception {
        Activity hybrid = cardNumber(newCardEntry("20"), HYBRID_MC);
        // With neither option chosen, Next is refused with a dialog.
        assertNull(tap(hybrid, R.id.next_btn));
        assertTrue(AccountData.showingDialogText().contains(string(R.string.you_must_select_option_to_proceed)));
        ((CompoundButton) hybrid.findViewById(R.id.atm_debit)).setChecked(true);
        Activity review = tap(hybrid, R.id.next_btn);
        // As debit, the security-code screen is skipped and review comes next.
        assertTrue(review instanceof ManPayReviewTermsActivity);
        assertShows(review, "Payment method Debit card Ending in  *8210", "authorize a charge of $20.00 to this debit card");
    }

    @Test
    public void paymentErrorTextFollowsTheServerMessage() {
        String system = string(R.string.submit_payment_error_msg_system_error);
        // Null and an unrecognised message both give the system-error text.
        assertEquals(system, PaymentUtils.makePaymentErrorText(null));
        assertEquals(system, PaymentUtils.makePaymentErrorText("Card declined"));
        assertEquals(string(R.string.submit_payment_error_msg_temp_connection_problem),
                PaymentUtils.makePaymentErrorText("Temporary Connection lost"));
        assertEquals(string(R.string.payment_confirmation_error),
                PaymentUtils.makePaymentErrorText("Unable to process this payment: bad ZIP"));
        // The upper-case form is recognised as well as the mixed-case one used above.
        assertTrue(PaymentUtils.isUnableToProcessPayment("UNABLE TO PROCESS"));
        assertTrue(!PaymentUtils.isUnableToProcessPayment("System error"));
    }

    // ---- moving through the screens as a user does ----

    /** Billing tab, Pay now, the sign-in with the account's password: the payment choice screen. */
    private static Activity paymentChoice() throws Exception {
        Activity usage = StartHarness.launch(SelfHelp.class);
        Activity billing = tap(usage, R.id.button3);
        // Pay now is found by its label, and the click goes to the label's parent view.
        View payNow = AccountData.viewWithText(billing.getWindow().getDecorView(), string(R.string.pay_now));
        ((View) payNow.getParent()).performClick();
        Activity login = AccountData.openNext(billing);
        // Signs in with the account's password, which opens the payment choice screen.
        return AccountData.logIn(login, AccountData.password());
    }

    /** The card entry form for a new card, paying the given amount. */
    private static Activity newCardEntry(String amount) throws Exception {
        Activity choose = paymentChoice();
        // The other-amount option is chosen before its field is typed into, and then the card
        // method is chosen.
        check(choose, R.string.postpaidpay_pay_other_amount);
        AccountData.type(choose, R.id.pay_other_amount, amount);
        check(choose, R.string.manual_payment_atm_debit_credit_card);
        return tap(choose, R.id.next_btn);
    }

    /** Name and card number entered; the card lookup screen hands on to the next step. */
    private static Activity cardNumber(Activity entry, String number) throws Exception {
        AccountData.type(entry, R.id.cc_name, "Dana Reyes");
        AccountData.type(entry, R.id.cc_number, number);
        // The tap opens the card lookup screen, and openNext follows it to the screen the lookup
        // starts.
        return AccountData.openNext(tap(entry, R.id.next_btn));
    }

    private static Activity securityDetails(Activity security, String cvv, String zip) throws Exception {
        AccountData.type(security, R.id.cvv_edit, cvv);
        // The expiry is fixed at 8/2029, so only the code and the ZIP vary between tests.
        AccountData.type(security, R.id.credit_card_expiration_mm, "8");
        AccountData.type(security, R.id.credit_card_expiration_yy, "2029");
        AccountData.type(security, R.id.credit_card_zipcode, zip);
        return tap(security, R.id.next_btn);
    }

    /** Checks the radio button with this text. */
    private static void check(Activity screen, int text) {
        ((CompoundButton) AccountData.viewWithText(screen.getWindow().getDecorView(), string(text))).setChecked(true);
    }

    /** Taps a view and opens the activity it started, or returns null when it started none. */
    private static Activity tap(Activity screen, int id) throws Exception {
        return AccountData.tapAndOpen(screen, screen.findViewById(id));
    }

    /** Taps the latest dialog's button with this text. */
    private static void press(int text) throws Exception {
        AccountData.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(text)).performClick();
        // settle runs the work the dialog button queued before the test checks its result.
        StartHarness.settle();
    }

    private static String cardWarning(int problem) {
        // The warning template takes the specific problem text as its argument.
        return String.format(string(R.string.credit_card_validation_warning), string(problem));
    }

    private static void assertShows(Activity screen, String... texts) {
        String shown = AccountData.screenText(screen);
        for (String text : texts) {
            // The failure message names the screen's class and prints all of its text.
            assertTrue(screen.getClass().getSimpleName() + " lacks \"" + text + "\":\n" + shown, shown.contains(text));
        }
    }
}
