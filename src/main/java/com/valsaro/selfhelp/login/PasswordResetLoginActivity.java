/*
 * Extends LoginActivity so that, when the ZIP view is showing, the login button sends a
 * temporary-password request for the entered ZIP instead of logging in. Failed logins show the
 * attempts left, switch to ZIP entry when the account is eligible for a reset, or lock the screen
 * with a blocked message. Reset results pass from onDataRequestFinished through
 * dataManagerMessageHandler, which re-enables login and picks the success or error path. Dialogs
 * are tracked in the shared dialog field: a successful reset shows one tagged RESET_DIALOG whose
 * click finishes the activity, while clicks on any other dialog go to LoginActivity.
 */
package com.valsaro.selfhelp.login;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.LoginResponseData;
import com.valsaro.selfhelp.data.model.PasswordResetData;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.view.control.PopupDialog;

/**
 * Login activity that also lets a locked-out user request a temporary
 * password by entering the account ZIP code.
 */
public class PasswordResetLoginActivity extends LoginActivity implements
		DialogInterface.OnClickListener {

	/**
	 * Message codes for this class's own dataManagerMessageHandler.
	 */
	protected static final int PASSWORD_RESET_DATA_RECEIVED = 7;
	protected static final int PASSWORD_RESET_EXCEPTION_RECEIVED = 8;

	/**
	 * onClick compares the current dialog's id with this value; error dialogs use 1003 and fall
	 * through to the parent.
	 */
	protected static final int RESET_DIALOG = 1006;

	@Override
	protected void processLoginButtonPressed() {
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The null check means a missing input service only skips hiding the keyboard.
		if (imm != null) {
			imm.hideSoftInputFromWindow(postPayRegistrationContentView
					.getWindowToken(), 0);
		}

		if (zipLoginContentView.getVisibility() == View.VISIBLE) {
			final String testZipCode = zipCodeEditText.getText().toString();

			// zipCode comes from LoginActivity; when it is set, a different entry, e.g. "54321"
			// against "12345", gets an error and no request, while a null zipCode accepts any
			// well-formed ZIP.
			if ((zipCode != null) && !zipCode.equals(testZipCode)) {
				// attempt at a different zip code?
				dialog = PopupDialog.create(this, getText(R.string.error), 0,
						getText(R.string.pra_temp_password_error_msg),
						getString(R.string.close), null, null, null, this, true);
				// Id 1003 sends this dialog's click to super.onClick.
				dialog.setId(1003);
			} else if ((zipCode == null) || zipCode.equals(testZipCode)) {

				// Check the ZIP format.
				if (Utils.zipCodeValid(zipCodeEditText.getText().toString())) {
					// Send the ZIP login request

					// Display the progress thermometer
					mLoadingView.setLoadingState(R.string.processing,
							R.string.loading_timeout);

					// Both are disabled so a second press cannot send a duplicate request; the
					// handler turns them back on when the result arrives.
					mLoginButton.setEnabled(false);
					mLoginEnabled = false;

					DataManager.requestPasswordResetData(this, zipCodeEditText
							.getText().toString());

					// Content stays hidden while loading; the error paths restore it with
					// displayContentView.
					hideContentViews();
				}
			}
		}

		else {
			// With the ZIP view hidden, the button does a normal login.
			super.processLoginButtonPressed();
		}
	}

	/**
	 * This override of onSendLoginFailure eschews the original method's
	 * overriding functionality.
	 */
	@Override
	protected void onSendLoginFailure(final CharSequence errorMessage,
			final LoginResponseData data) {
		mLoginEnabled = true;
		// data must not be null; it is read before the finishing check.
		final int loginAttemptsLeft = data.getAuthFailuresRemaining();
		
		if (!isFinishing()) {
			
			// Allow the user to attempt a login again.
			displayContentView();
			mLoginButton.setEnabled(true);
			// Hide the progress thermometer
			mLoadingView.hide();

			// Three outcomes: attempts left, e.g. 2 formats the template with 2 and shows a retry
			// dialog; none left but eligible opens ZIP entry; otherwise the account is shown as
			// blocked.
			if (loginAttemptsLeft > 0) {

				final TextView loginMsgTextView = (TextView) postPayLoginContentView
						.findViewById(R.id.page_intro);
				String template = (String) getText(R.string.pra_attempts_left_template);
				
				String userMsg = String.format(template,
						loginAttemptsLeft);
				loginMsgTextView.setText(userMsg);

				// The dialog text follows the account type held in userPostPay.
				if (userPostPay) {
					dialog = PopupDialog.create(this, getText(
							R.string.login_error), 0,
							getString(R.string.postpay_login_error_msg),
							getString(R.string.close), null, null, null, this,
							true);
				}

				else {
					dialog = PopupDialog.create(this, getText(
							R.string.login_error), 0,
							getString(R.string.prepay_pin_login_error_msg),
							getString(R.string.close), null, null, null, this,
							true);

				}

				dialog.setId(1003);
			} else if (data.isPasswordResetEligible()) {
				postPayLoginContentView.setVisibility(View.GONE);
				zipLoginContentView.setVisibility(View.VISIBLE);
				postPayRegistrationContentView.setVisibility(View.GONE);
				pinLoginContentView.setVisibility(View.GONE);

				zipCodePasswordMsg1.setText(R.string.pra_account_locked_message);
				zipCodePasswordMsg2.setVisibility(View.GONE);

				buttonBar.setVisibility(View.VISIBLE);
				mLoginButton.setText(R.string.submit);
			}

			// Not eligible for a password reset, block them out
			else {
				// The ZIP field, its header and the button bar are all hidden, leaving no action
				// on this screen.
				postPayLoginContentView.setVisibility(View.GONE);
				zipLoginContentView.setVisibility(View.VISIBLE);
				postPayRegistrationContentView.setVisibility(View.GONE);
				pinLoginContentView.setVisibility(View.GONE);

				zipCodePasswordMsg1.setText(R.string.pra_account_blocked_message);
				zipCodePasswordMsg2.setVisibility(View.GONE);

				final TextView zipEntryHeader = (TextView) zipLoginContentView
						.findViewById(R.id.zip_entry_header);

				zipCodeEditText.setVisibility(View.GONE);

				zipEntryHeader.setVisibility(View.GONE);

				buttonBar.setVisibility(View.GONE);
			}
		}
	}

	private final Handler dataManagerMessageHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {

			if (!isFinishing()) {

				// Login is turned back on before dispatch, so it is restored after both success
				// and error.
				mLoginEnabled = true;
				enableLoginButtonAsNecessary();

				switch (msg.what) {

				case PASSWORD_RESET_DATA_RECEIVED:
					onPasswordResetRequestSuccess((PasswordResetData) msg.obj);
					break;

				case PASSWORD_RESET_EXCEPTION_RECEIVED:
					onPasswordResetRequestError((DataException) msg.obj);
					break;
				
				}
			}
		}

	};

	@Override
	public void onDataRequestFinished(final DataObject.DataObjectType request,
			final DataObject data, final DataException exception) {

		// Only reset results are handled here; every other request type goes to LoginActivity so
		// normal login keeps working.
		switch (request) {

		case PASSWORD_RESET_DATA:
			onPasswordResetRequestFinished((PasswordResetData) data, exception);
			break;

		default:
			super.onDataRequestFinished(request, data, exception);
			break;

		}
	}

	private void onPasswordResetRequestFinished(final PasswordResetData data,
			final DataException exception) {

		// An exception wins over any data delivered with it.
		if (exception != null) {
			dataManagerMessageHandler
					.sendMessage(Message.obtain(dataManagerMessageHandler,
							PASSWORD_RESET_EXCEPTION_RECEIVED, exception));
		} else {
			dataManagerMessageHandler.sendMessage(Message.obtain(
					dataManagerMessageHandler, PASSWORD_RESET_DATA_RECEIVED,
					data));
		}

	}

	private void onPasswordResetRequestError(final DataException exception) {
		Metrics.addTransactionMetric("PWRD", "", "error", "Password-Reset");
		mLoadingView.hide();
		// Restores the content that processLoginButtonPressed hid.
		displayContentView();
		enableLoginButtonAsNecessary();

		dialog = PopupDialog
				.create(this, getText(R.string.login_title), 0,
						getText(R.string.pra_temp_password_reset_system_err_msg),
						getString(R.string.close), null, null, null,
						this, true);
		dialog.setId(1003);
	}

	private void onPasswordResetRequestSuccess(final PasswordResetData data) {
		mLoadingView.hide();

		// A response without an exception can still report a failed reset, which takes the else
		// branch.
		if (data.isSuccessfull()) {
			Metrics.addTransactionMetric("PWRD", "", "success",
					"Password-Reset");
			// Content stays hidden here because the Next click on this dialog finishes the
			// activity.
			dialog = PopupDialog.create(this, getText(R.string.login_title), 0,
					getText(R.string.pra_temp_password_success_msg),
					getString(R.string.next), null, this, null, this, true);

			dialog.setId(RESET_DIALOG);
		}

		else {
			Metrics.addTransactionMetric("PWRD", "", "error", "Password-Reset");
			dialog = PopupDialog.create(this, getText(R.string.login_title), 0,
					getText(R.string.pra_temp_password_reset_system_err_msg),
					getString(R.string.close), null, null, null,
					this, true);
			dialog.setId(1003);
			displayContentView();
			enableLoginButtonAsNecessary();
		}
	}

	public void onClick(final DialogInterface arg0, final int arg1) {

		// This checks the dialog field, the most recently created dialog, not arg0, so the choice
		// depends on which dialog was assigned last.
		if (dialog.getId() == RESET_DIALOG) {
			finish();
		}

		else {
			super.onClick(arg0, arg1);
		}

	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		super.onDismiss(arg0);
	}

}
