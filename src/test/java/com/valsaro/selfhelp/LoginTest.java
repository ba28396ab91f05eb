/*
 * Drives the login, registration, temporary-password and password-change screens the way a user
 * reaches them from the My Account tabs, then reads the account back from StandInServer to see
 * what the screens sent. Each test starts from AccountData.reset(). AccountData.edit then reshapes
 * the account before launch to reach one case, such as a locked account, no resets left, or a
 * pending password change. Screens are followed through their started intents with
 * AccountData.tapAndOpen. Dialogs are read and dismissed through ShadowDialog.getLatestDialog, so
 * each check applies to the dialog shown last. The later group isolates the rules the flows rest
 * on: the 15-minute login window, lockout after the allowed failures, send failures, forced
 * password change and the primary-holder check.
 */
package com.valsaro.selfhelp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.login.LoginActivity;
import com.valsaro.selfhelp.login.PasswordResetActivity;
import com.valsaro.selfhelp.login.PasswordResetLoginActivity;
import com.valsaro.selfhelp.login.RegistrationActivity;
import com.valsaro.selfhelp.myaccount.paperless.PaperlessBillingSignUpActivity;
import com.valsaro.selfhelp.myaccount.storedpayment.ChoosePaymentMethodActivity;
import com.valsaro.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login, registration and password screens, reached from the My Account tabs as a user
 * reaches them, against the stand-in account (password "Sunset42", billing ZIP 98101).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Click ids BillingActivity gives its postpaid rows (PAY_NOW_POSTPAID, PAPERLESS_BILLING_POSTPAID). */
    private static final int PAY_NOW = 100;
    /**
     * These ids are looked up with findViewById on the Billing screen, so they match only while
     * BillingActivity keeps giving its postpaid rows these exact values.
     */
    private static final int PAPERLESS = 110;

    @Before
    public void freshAccount() throws Exception {
        // Several tests edit the account after this, so resetting first keeps one test's edits out
        // of the next.
        AccountData.reset();
    }

    // ---- the three jobs ----

    @Test
    public void payNowAsksForThePasswordThenOpensThePaymentScreenAndLaterOpensItDirectly() throws Exception {
        // button3 is the Billing tab; openTab clicks it on the launched account screen and returns
        // the activity it opens.
        Activity billing = AccountData.openTab(StartHarness.launch(SelfHelp.class), R.id.button3);
        Activity login = AccountData.tapAndOpen(billing, billing.findViewById(PAY_NOW));
        assertTrue(login instanceof PasswordResetLoginActivity);

        // A wrong password opens no new screen, so logIn returns null. On a fresh account this
        // first failure leaves 4 attempts, which with the locking test below means five failures
        // are allowed: 5 − 1 = 4.
        assertNull(AccountData.logIn(login, "Sunset41"));
        assertTrue(AccountData.screenText(login).contains("Incorrect password. Attempts left: 4"));
        assertTrue(dialogText().contains(login.getString(R.string.postpay_login_error_msg)));

        // The right password goes on to the target the login was started for, here the payment
        // screen listing the stored card ending 4242.
        Activity payment = AccountData.logIn(login, "Sunset42");
        assertTrue(payment instanceof ChoosePaymentMethodActivity);
        assertTrue(AccountData.screenText(payment).contains("*4242"));

        // Within 15 minutes of that login Pay now needs no password.
        billing.findViewById(PAY_NOW).performClick();
        // getNextStartedActivity removes each intent it returns, so this reads the intent from the
        // click just above. The intent names the payment screen and not the login screen, because
        // the login just made is still inside its window.
        assertEquals(ChoosePaymentMethodActivity.class.getName(),
                shadowOf(billing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRegisterRowOfThePlanTabCreatesTheWebAccount() throws Exception {
        // With the holder marked unregistered, the Plan tab (button4) shows its registration row.
        AccountData.edit(a -> a.getAsJsonObject("holder").addProperty("registered", false));
        Activity plan = AccountData.openTab(StartHarness.launch(SelfHelp.class), R.id.button4);
        Activity form = AccountData.tapAndOpen(plan, plan.findViewById(R.id.registration_layout));
        assertTrue(form instanceof RegistrationActivity);

        AccountData.type(form, R.id.reg_first_name, "Dana");
        AccountData.type(form, R.id.reg_last_name, "Reyes");
        AccountData.type(form, R.id.reg_email_address, "dana@mail.test");
        AccountData.type(form, R.id.reg_confirm_email_address, "dana@mail.test");
        AccountData.type(form, R.id.reg_password_edit_text, "River9");
        // The confirmation differs from the password, so the first submit has to stop at the
        // mismatch dialog.
        AccountData.type(form, R.id.reg_confirm_password_edit_text, "River8");
        AccountData.tapAndOpen(form, form.findViewById(R.id.reg_submit_button));
        assertTrue(dialogText().contains(form.getString(R.string.reg_password_dont_match_err_msg)));
        closeDialog();

        AccountData.type(form, R.id.reg_confirm_password_edit_text, "River9");
        AccountData.tapAndOpen(form, form.findViewById(R.id.reg_submit_button));
        assertTrue(dialogText().contains(form.getString(R.string.registration_sucess_pah_set)));
        JsonObject account = StandInServer.account();
        // Both the registered flag and the password are read back from StandInServer's account, so
        // the test proves the form sent them and did not only show a success message.
        assertTrue(account.getAsJsonObject("holder").get("registered").getAsBoolean());
        assertEquals("River9", account.getAsJsonObject("login").get("password").getAsString());
        closeDialog();
        // Dismissing the success dialog is what finishes the registration form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void forgotPasswordSendsATemporaryPasswordForTheBillingZip() throws Exception {
        Activity login = payNowLogin();
        // The help panel brings up the ZIP entry on the login screen itself, which is why the
        // visibility is read from login.
        AccountData.tapAndOpen(login, login.findViewById(R.id.postpay_password_help_panel));
        assertEquals(View.VISIBLE, login.findViewById(R.id.zip_content_view).getVisibility());

        // 98102 differs from the billing ZIP 98101 in its last digit, so the reset request is
        // refused with the error dialog.
        AccountData.type(login, R.id.zip_entry_text, "98102");
        AccountData.tapAndOpen(login, login.findViewById(R.id.login_button));
        assertTrue(dialogText().contains(login.getString(R.string.pra_temp_password_error_msg)));
        closeDialog();

        AccountData.type(login, R.id.zip_entry_text, "98101");
        AccountData.tapAndOpen(login, login.findViewById(R.id.login_button));
        assertTrue(dialogText().contains(login.getString(R.string.pra_temp_password_success_msg)));
        JsonObject account = StandInServer.account().getAsJsonObject("login");
        assertTrue(account.get("mustChangePassword").getAsBoolean());
        // After this reset the account must change its password at next login and holds 2 resets
        // left.
        assertEquals(2, account.get("passwordResetsLeft").getAsInt());
        closeDialog();
        // Closing the success dialog finishes the login screen; the user logs in again with the
        // temporary password.
        assertTrue(login.isFinishing());
    }

    // ---- the rules they rest on ----

    @Test
    public void aLoginHoldsForFifteenMinutes() {
        // Only the device is prepared, because showSecureActivity is called directly from a bare
        // Activity and no launcher start is needed.
        StartHarness.prepareDevice();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // 15 × 60 × 1000 = 900000 ms; the two cases below sit on either side of it.
        long window = 15 * 60 * 1000L;

        // 900000 − 5000 puts the last login 895 s in the past, inside the window, so the target
        // activity starts directly.
        MyAccountPersistence.setLastLoginTimestamp(System.currentTimeMillis() - window + 5000);
        LoginActivity.showSecureActivity(from, ChoosePaymentMethodActivity.class, false);
        assertEquals(ChoosePaymentMethodActivity.class.getName(),
                shadowOf(from).getNextStartedActivity().getComponent().getClassName());

        // Here the login is at least 900000 ms old when checked, so the login screen starts
        // instead. It carries the target class in the target.activity extra, and that is how a
        // successful login later continues to the target.
        MyAccountPersistence.setLastLoginTimestamp(System.currentTimeMillis() - window);
        LoginActivity.showSecureActivity(from, ChoosePaymentMethodActivity.class, false);
        Intent login = shadowOf(from).getNextStartedActivity();
        assertEquals(PasswordResetLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(ChoosePaymentMethodActivity.class, login.getSerializableExtra("target.activity"));
    }

    @Test
    public void theLastAllowedFailureLocksTheAccountAndOffersTheZipReset() throws Exception {
        // Four failures are already stored, so the single wrong password below is the fifth, which
        // locks the account.
        AccountData.edit(a -> a.getAsJsonObject("login").addProperty("failedAttempts", 4));
        Activity login = payNowLogin();
        AccountData.logIn(login, "Sunset41");
        // The lock swaps panels on the same screen: the password entry is hidden and the ZIP reset
        // is shown with the locked message.
        assertEquals(View.GONE, login.findViewById(R.id.login_content_view).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.zip_content_view).getVisibility());
        assertTrue(AccountData.screenText(login).contains(login.getString(R.string.pra_account_locked_message)));
    }

    @Test
    public void aLoginThatCannotBeSentSaysWhyAndGivesThePasswordEntryBack() throws Exception {
        Activity login = payNowLogin();
        // Airplane mode is switched on after the login screen is up, so the login attempt below
        // cannot be sent.
        AlertRulesTest.airplaneMode(1);
        assertNull(AccountData.logIn(login, "Sunset42"));
        String text = dialogText();
        // The dialog must carry the message DataException gives for code -1 and must not carry the
        // too-many-attempts text. A send failure is reported differently from a wrong password.
        assertTrue(text, text.contains(new DataException(-1).getUserMessage().toString()));
        assertFalse(text, text.contains(login.getString(R.string.login_error_to_many_times)));
        closeDialog();
        // After the dialog is closed, the password entry is visible again so the user can retry.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_content_view).getVisibility());
    }

    @Test
    public void aLockedAccountWithNoResetsLeftIsBlocked() throws Exception {
        AccountData.edit(a -> {
            a.getAsJsonObject("login").addProperty("failedAttempts", 4);
            // With no resets left on top of the lock, the fifth failure blocks the account: the
            // ZIP entry and its button bar are hidden as well.
            a.getAsJsonObject("login").addProperty("passwordResetsLeft", 0);
        });
        Activity login = payNowLogin();
        AccountData.logIn(login, "Sunset41");
        assertTrue(AccountData.screenText(login).contains(login.getString(R.string.pra_account_blocked_message)));
        assertEquals(View.GONE, login.findViewById(R.id.zip_entry_text).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.button_bar).getVisibility());
    }

    @Test
    public void aPasswordThatMustChangeLeadsThroughThePasswordChangeScreen() throws Exception {
        // With mustChangePassword set, even the right password leads first to
        // PasswordResetActivity, before the Pay now target.
        AccountData.edit(a -> a.getAsJsonObject("login").addProperty("mustChangePassword", true));
        Activity change = AccountData.logIn(payNowLogin(), "Sunset42");
        assertTrue(change instanceof PasswordResetActivity);

        AccountData.type(change, R.id.new_password, "Moon77");
        AccountData.type(change, R.id.verify_password, "Moon78");
        // The verify field differs from the new password, so this submit stops at the verification
        // error dialog.
        AccountData.tapAndOpen(change, change.findViewById(R.id.submit_button));
        assertTrue(dialogText().contains(change.getString(R.string.pra_password_verification_error_msg)));
        closeDialog();

        AccountData.type(change, R.id.verify_password, "Moon77");
        // The matching pair is accepted, and the change screen goes on to the Pay now target the
        // login was started for.
        Activity payment = AccountData.tapAndOpen(change, change.findViewById(R.id.submit_button));
        assertTrue(payment instanceof ChoosePaymentMethodActivity);
        JsonObject account = StandInServer.account().getAsJsonObject("login");
        assertEquals("Moon77", account.get("password").getAsString());
        // The new password is stored on the account and the must-change flag is cleared, both read
        // back from StandInServer.
        assertFalse(account.get("mustChangePassword").getAsBoolean());
    }

    @Test
    public void aNonHolderOnAMultiLineAccountProvesToBeThePrimaryHolderBeforeTheTarget() throws Exception {
        // The holder's permission is set to NPAH_R. With it, the paperless login leads through
        // RegistrationActivity's holder pages before the target, and passing them changes the
        // permission to PAH, as the last assertion checks.
        AccountData.edit(a -> a.getAsJsonObject("holder").addProperty("permission", "NPAH_R"));
        Activity billing = AccountData.openTab(StartHarness.launch(SelfHelp.class), R.id.button3);
        Activity pah = AccountData.logIn(AccountData.tapAndOpen(billing, billing.findViewById(PAPERLESS)), "Sunset42");
        assertTrue(pah instanceof RegistrationActivity);
        assertEquals(View.VISIBLE, pah.findViewById(R.id.pah_page_1_content_view).getVisibility());

        AccountData.tapAndOpen(pah, pah.findViewById(R.id.reg_submit_button));
        assertEquals(View.VISIBLE, pah.findViewById(R.id.pah_page_2_content_view).getVisibility());
        AccountData.tapAndOpen(pah, pah.findViewById(R.id.reg_dob_picker));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 3 selects April; the date chosen is 12 April 1985.
        picker.updateDate(1985, 3, 12);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // This SSN is refused with the holder registration error; the one typed after the dialog
        // is accepted.
        AccountData.type(pah, R.id.pah_ssn_edit_text, "123450000");
        AccountData.tapAndOpen(pah, pah.findViewById(R.id.reg_submit_button));
        assertTrue(dialogText().contains(pah.getString(R.string.pah_page_2_pah_registration_error)));
        closeDialog();

        AccountData.type(pah, R.id.pah_ssn_edit_text, "123454321");
        Activity paperless = AccountData.tapAndOpen(pah, pah.findViewById(R.id.reg_submit_button));
        assertTrue(paperless instanceof PaperlessBillingSignUpActivity);
        // Passing the holder check updates the account's permission on the server, not only on
        // screen.
        assertEquals("PAH", StandInServer.account().getAsJsonObject("holder").get("permission").getAsString());
    }

    // ---- helpers ----

    /** The login screen as Pay now on the Billing tab opens it. */
    private static Activity payNowLogin() throws Exception {
        // The Billing tab's Pay now row opens the login screen while no login is recorded, which
        // every caller relies on.
        Activity billing = AccountData.openTab(StartHarness.launch(SelfHelp.class), R.id.button3);
        return AccountData.tapAndOpen(billing, billing.findViewById(PAY_NOW));
    }

    private static String dialogText() {
        // The latest dialog may already be dismissed, so it must also be showing; otherwise an old
        // dialog's text could satisfy an assertion.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is showing", dialog != null && dialog.isShowing());
        return AccountData.dialogText(dialog);
    }

    /** Taps the button of the dialog on screen. */
    private static void closeDialog() {
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.button1)).performClick();
        // settle runs after the click so the next check sees what the dismissal caused, such as a
        // screen finishing.
        StartHarness.settle();
    }
}
