/*
 * Walks the payment-enrollment and paperless-billing screens the way a user would. Each test can
 * edit the account JSON the server answers from, then opens the launcher, the Billing tab and a
 * row, logs in, taps and types through the screens, and checks both the text on screen and the
 * server's account record. tap clicks a view, settles pending work and follows the activity it
 * started, so each call hands the next screen to the following step. tapOnly is used where a
 * dialog should appear and no new screen is expected, and dialogs are read and answered through
 * ShadowDialog's latest dialog.
 */
package com.valsaro.selfhelp;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.gson.JsonObject;
import com.valsaro.selfhelp.myaccount.BillingActivity;
import com.valsaro.selfhelp.myaccount.easypay.EasyPayPaymentDetailsActivity;
import com.valsaro.selfhelp.myaccount.easypay.EasyPaySetupActivity;
import com.valsaro.selfhelp.myaccount.paperless.PaperlessBillingDoneActivity;
import com.valsaro.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;

import static com.valsaro.selfhelp.AccountData.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** EasyPay sign-up and turn-off, and paperless billing, from the Billing tab's rows. */
@RunWith(RobolectricTestRunner.class)
public class EasyPayPaperlessTest {
    /** The click ids BillingActivity gives its postpaid EasyPay and paperless rows. */
    private static final int EASYPAY_ROW = 150;
    private static final int PAPERLESS_ROW = 110;

    @Before
    public void freshAccount() throws Exception {
        // Account data is shared, so it is reset here so that each test's edits start from the
        // same account.
        AccountData.reset();
    }

    // ---- the three jobs ----

    @Test
    public void easyPaySignUpWithABankAccountTurnsEasyPayOn() throws Exception {
        Activity setup = fromBillingRow(EASYPAY_ROW);
        assertTrue(setup instanceof EasyPaySetupActivity);
        // Next on the setup screen, then the bank-account option and Next again, which lands on
        // the entry screen.
        Activity entry = chooseMethod(tap(setup, R.id.next_btn), R.id.manual_payment_bankingacct_check);
        Activity terms = enterBankAccount(entry, "123456789");
        String text = AccountData.screenText(terms);
        assertTrue(text, text.contains("Name on bank account Dana Reyes"));
        // Only the last four digits of the account number are shown, as *6789.
        assertTrue(text, text.contains("*6789"));

        Activity done = tap(terms, R.id.submit_btn);
        text = AccountData.screenText(done);
        assertTrue(text, text.contains(string(R.string.easypay_setup_complete)));
        JsonObject easyPay = StandInServer.account().getAsJsonObject("easyPay");
        // Bank sign-up leaves the server's easyPay record enabled with type "ECP".
        assertTrue(easyPay.get("enabled").getAsBoolean());
        assertEquals("ECP", easyPay.get("type").getAsString());

        // Done returns to the Billing tab, whose EasyPay row now opens the payment details.
        Activity billing = tap(done, R.id.done_btn);
        assertTrue(billing instanceof BillingActivity);
        // The EasyPay row now opens the details screen rather than setup, and shows the same last
        // four digits.
        text = AccountData.screenText(tap(billing, EASYPAY_ROW));
        assertTrue(text, text.contains("EasyPay status: Active"));
        assertTrue(text, text.contains("Payment type: Bank account"));
        assertTrue(text, text.contains("Account ending in: *6789"));
    }

    @Test
    public void easyPayTurnOffFromThePaymentDetailsTurnsItOff() throws Exception {
        // Starts with easyPay on and using the first stored payment method, so the row opens the
        // details screen.
        AccountData.edit(EasyPayPaperlessTest::easyPayOnWithTheStoredCard);
        Activity details = fromBillingRow(EASYPAY_ROW);
        String text = AccountData.screenText(details);
        assertTrue(text, text.contains("Payment type: Credit card"));
        assertTrue(text, text.contains("Account ending in: *4242"));

        Activity off = turnOff(details);
        text = AccountData.screenText(off);
        assertTrue(text, text.contains(string(R.string.easypay_turnoff_confirmation)));
        // The server's easyPay record is turned off.
        assertFalse(StandInServer.account().getAsJsonObject("easyPay").get("enabled").getAsBoolean());
        assertTrue(tap(off, R.id.done_btn) instanceof BillingActivity);
    }

    @Test
    public void paperlessSignUpWithAnEmailAddressReachesTheDoneScreen() throws Exception {
        Activity signUp = fromBillingRow(PAPERLESS_ROW);
        assertTrue(AccountData.screenText(signUp).contains(string(R.string.pb_billing_signup)));
        AccountData.type(signUp, R.id.email_address, "dana.reyes@mail.test");
        ((CheckBox) signUp.findViewById(R.id.acknowledge_cbox)).setChecked(true);

        String text = AccountData.screenText(tap(signUp, R.id.submit_btn));
        // The confirmation line ends with the typed address and a period.
        assertTrue(text, text.contains(string(R.string.pb_emailed_confirmation) + " dana.reyes@mail.test."));
        assertTrue(text, text.contains(string(R.string.pb_complete_paperless_setup)));
        JsonObject paperless = StandInServer.account().getAsJsonObject("paperless");
        // The server records status "P" and the new address.
        assertEquals("P", paperless.get("status").getAsString());
        assertEquals("dana.reyes@mail.test", paperless.get("email").getAsString());
    }

    // ---- the checks and branches those flows rest on ----

    @Test
    public void paperlessRefusesAnInvalidAddressFirstThenUnacceptedTerms() throws Exception {
        Activity signUp = fromBillingRow(PAPERLESS_ROW);
        AccountData.type(signUp, R.id.email_address, "dana.reyes@mail");
        // An address with no dot after the @ is refused with the format message before the terms
        // box is even checked.
        tapOnly(signUp, R.id.submit_btn);
        assertTrue(dialogText(), dialogText().contains(string(R.string.pb_email_valid_format)));

        AccountData.type(signUp, R.id.email_address, "dana.reyes@mail.test");
        // With a valid address but the box unticked, the terms message shows, no screen starts and
        // the status stays "F".
        tapOnly(signUp, R.id.submit_btn);
        assertTrue(dialogText(), dialogText().contains(string(R.string.you_must_accept_tc_to_proceed)));
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertEquals("F", StandInServer.account().getAsJsonObject("paperless").get("status").getAsString());
    }

    @Test
    public void anEnrolledAccountUpdatesItsAddressWithoutTheTermsCheckbox() throws Exception {
        // Status "A" opens the manage screen with the terms checkbox hidden, so submit works
        // without it.
        AccountData.edit(a -> a.getAsJsonObject("paperless").addProperty("status", "A"));
        Activity signUp = fromBillingRow(PAPERLESS_ROW);
        assertTrue(AccountData.screenText(signUp).contains(string(R.string.pb_manage_billing)));
        assertEquals(View.GONE, signUp.findViewById(R.id.acknowledge_cbox).getVisibility());
        AccountData.type(signUp, R.id.email_address, "dana@home.test");

        String text = AccountData.screenText(tap(signUp, R.id.submit_btn));
        assertTrue(text, text.contains(string(R.string.pb_change_note)));
        // A change shows the change note and none of the first-time confirmation.
        assertFalse(text, text.contains(string(R.string.pb_emailed_confirmation)));
        assertEquals("dana@home.test", StandInServer.account().getAsJsonObject("paperless").get("email").getAsString());
    }

    @Test
    public void aPendingPaperlessRequestGoesStraightToTheDoneScreen() throws Exception {
        // Status "R" skips the form and opens the done screen directly.
        AccountData.edit(a -> a.getAsJsonObject("paperless").addProperty("status", "R"));
        Activity done = fromBillingRow(PAPERLESS_ROW);
        assertTrue(done instanceof PaperlessBillingDoneActivity);
        assertTrue(AccountData.screenText(done).contains(string(R.string.pb_pending_note)));
    }

    @Test
    public void easyPaySetupWarnsOfABillDueWithinFourDays() throws Exception {
        // A due date two days ahead, in the account's own time zone, is enough to trigger the
        // warning.
        AccountData.edit(a -> a.getAsJsonObject("balance").addProperty("dueDate", inDays(a, 2)));
        Activity setup = fromBillingRow(EASYPAY_ROW);
        assertTrue(dialogText(), dialogText().contains(string(R.string.easypay_error_currentdue)));
        tapDialogButton(string(R.string.close));
        // Close dismisses the warning and the setup screen goes back to Billing.
        assertTrue(AccountData.follow(setup) instanceof BillingActivity);
    }

    @Test
    public void aPastDueBalanceWarnsBeforeABillDueSoon() throws Exception {
        // With both a past-due balance and a bill due soon, the past-due message is the one shown.
        AccountData.edit(a -> {
            a.getAsJsonObject("balance").addProperty("dueDate", inDays(a, 2));
            a.getAsJsonObject("balance").addProperty("pastDue", 20.00);
        });
        fromBillingRow(EASYPAY_ROW);
        assertTrue(dialogText(), dialogText().contains(string(R.string.easypay_error_pastdue)));
    }

    @Test
    public void aRefusedEasyPaySetupShowsTheErrorAndKeepsTheDoneButton() throws Exception {
        Activity setup = fromBillingRow(EASYPAY_ROW);
        Activity entry = chooseMethod(tap(setup, R.id.next_btn), R.id.manual_payment_bankingacct_check);
        // The entry screen only asks for an account number; the server refuses this one.
        Activity done = tap(enterBankAccount(entry, "12-34"), R.id.submit_btn);
        String text = AccountData.screenText(done);
        assertTrue(text, text.contains(string(R.string.submit_payment_error_msg_system_error)));
        assertFalse(text, text.contains(string(R.string.easypay_setup_complete)));
        // The Done button keeps its label and stays visible after the error, so the user can still
        // leave.
        assertEquals(string(R.string.done), ((Button) done.findViewById(R.id.done_btn)).getText().toString());
        assertTrue(done.findViewById(R.id.done_btn).isShown());
        // A refused setup leaves the server's easyPay record off.
        assertFalse(StandInServer.account().getAsJsonObject("easyPay").get("enabled").getAsBoolean());
    }

    @Test
    public void turningOffEasyPayThatIsNoLongerOnShowsTheTurnOffError() throws Exception {
        AccountData.edit(EasyPayPaperlessTest::easyPayOnWithTheStoredCard);
        Activity details = fromBillingRow(EASYPAY_ROW);
        assertTrue(details instanceof EasyPayPaymentDetailsActivity);
        // Turned off elsewhere while the details are on screen.
        AccountData.edit(a -> a.getAsJsonObject("easyPay").addProperty("enabled", false));
        // The turn-off request fails because the server's record was already off, so the error
        // shows instead of the confirmation.
        String text = AccountData.screenText(turnOff(details));
        assertTrue(text, text.contains(string(R.string.easypay_turnoff_error)));
        assertFalse(text, text.contains(string(R.string.easypay_turnoff_confirmation)));
    }

    // ---- helpers ----

    private static void easyPayOnWithTheStoredCard(JsonObject account) {
        // Copies the number and name of the first stored payment method into easyPay as a card of
        // type "CC"; paymentMethods must hold at least one entry.
        JsonObject card = account.getAsJsonArray("paymentMethods").get(0).getAsJsonObject();
        JsonObject easyPay = account.getAsJsonObject("easyPay");
        easyPay.addProperty("enabled", true);
        easyPay.addProperty("type", "CC");
        easyPay.addProperty("number", card.get("number").getAsString());
        easyPay.addProperty("cardType", card.get("name").getAsString());
    }

    private static String inDays(JsonObject account, int days) {
        // Uses the account's timeZone rather than the host's, so the date is right even when the
        // two zones are on different days; the result is ISO form, yyyy-MM-dd.
        return LocalDate.now(ZoneId.of(account.get("timeZone").getAsString())).plusDays(days).toString();
    }

    /** Launcher, Billing tab, a row, and the login with the account's password. */
    private static Activity fromBillingRow(int row) throws Exception {
        // R.id.button3 is the Billing tab; the row tap leads to a login screen, and login opens
        // the row's own screen.
        Activity billing = AccountData.openTab(StartHarness.launch(SelfHelp.class), R.id.button3);
        Activity login = tap(billing, row);
        AccountData.type(login, R.id.postpay_password, AccountData.password());
        return tap(login, R.id.login_button);
    }

    private static Activity chooseMethod(Activity methods, int radioButton) throws Exception {
        ((CompoundButton) methods.findViewById(radioButton)).setChecked(true);
        return tap(methods, R.id.next_btn);
    }

    private static Activity enterBankAccount(Activity entry, String account) throws Exception {
        AccountData.type(entry, R.id.check_name, "Dana Reyes");
        // The name and routing number are fixed; only the account number varies between tests.
        AccountData.type(entry, R.id.check_routing, "125000024");
        AccountData.type(entry, R.id.check_account, account);
        return tap(entry, R.id.next_btn);
    }

    /** The payment details' turn-off row, then Yes in its warning. */
    private static Activity turnOff(Activity details) throws Exception {
        tapOnly(details, R.id.list_turnoff_easypay);
        assertTrue(dialogText(), dialogText().contains(string(R.string.easypay_turnoff_warning)));
        tapDialogButton(string(R.string.yes));
        // After Yes, the screen the details activity started is the result.
        return AccountData.follow(details);
    }

    private static void tapOnly(Activity screen, int id) {
        // settle runs pending work so click handlers, dialogs and started activities are in place
        // before anything is checked.
        screen.findViewById(id).performClick();
        StartHarness.settle();
    }

    /** Taps a view and returns the screen it leads to. */
    private static Activity tap(Activity screen, int id) throws Exception {
        tapOnly(screen, id);
        return AccountData.follow(screen);
    }

    private static String dialogText() {
        return AccountData.dialogText(ShadowDialog.getLatestDialog());
    }

    private static void tapDialogButton(String label) {
        // Clicks the first Button among the latest dialog's touchable views whose text equals the
        // label exactly.
        for (View view : ShadowDialog.getLatestDialog().getWindow().getDecorView().getTouchables()) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
                view.performClick();
                StartHarness.settle();
                return;
            }
        }
        // No such button fails the test and includes the dialog's text in the message.
        throw new AssertionError("no button " + label + " in " + dialogText());
    }
}
