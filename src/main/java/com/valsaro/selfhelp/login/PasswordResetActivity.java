/*
 * Collects a new password twice, checks that both entries match and are 4 to 15 ASCII letters or
 * digits, then asks DataManager to replace the temporary password passed in the launching intent.
 * DataManager reports back through onDataRequestFinished, which only posts a Message to
 * dataManagerMessageHandler. The handler runs the result on the thread that created the activity,
 * hides the loading view and shows an error dialog or moves on. On success it starts the target
 * activity named in the launch extras, passing along the target bundle and the check flag, and
 * finishes itself.
 */
package com.valsaro.selfhelp.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.ChangePasswordData;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.control.LoadingView;
import com.valsaro.selfhelp.view.control.PopupDialog;

public class PasswordResetActivity extends Activity implements
		View.OnClickListener, DataRequest.DataRequestCallback {

	/**
	 * Extra holding the temporary password; it is sent as the old password in the change request.
	 */
	public static final String TEMP_PASSWORD_KEY = "temp_password_key";

	/**
	 * Message codes for dataManagerMessageHandler; the two values must differ so the switch can
	 * tell success from error.
	 */
	protected static final int CHANGE_PASSWORD_DATA_RECEIVED = 9;
	protected static final int CHANGE_PASSWORD_EXCEPTION_RECEIVED = 10;

	private String oldPassword;
	private EditText newPasswordEditText;
	private EditText verifyPasswordEditText;

	protected LoadingView mLoadingView;
	private Class<Activity> targetActivity;
	private Bundle targetBundle;

	private Button submitButton;

	private boolean checkPAH;

	/**
	 * Created with the activity, so it is bound to the looper of the thread that built it and runs
	 * results there whatever thread the callback used; results arriving while finishing are
	 * dropped so no dialog opens on a closing screen.
	 */
	private final Handler dataManagerMessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (!isFinishing()) {
				// Hidden before dispatch so both outcomes clear the loading state started in
				// onClick.
				mLoadingView.hide();

				switch (msg.what) {
				case CHANGE_PASSWORD_DATA_RECEIVED:
					onChangePasswordRequestSuccess((ChangePasswordData) msg.obj);
					break;
				case CHANGE_PASSWORD_EXCEPTION_RECEIVED:
					onChangePasswordRequestError((DataException) msg.obj);
					break;
				}
			}
		}

	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.login_password_reset_view);

		newPasswordEditText = (EditText) findViewById(R.id.new_password);
		verifyPasswordEditText = (EditText) findViewById(R.id.verify_password);

		submitButton = (Button) findViewById(R.id.submit_button);
		submitButton.setOnClickListener(this);

		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		mLoadingView.hide();

		// remember what the callback is for when complete.
		final Bundle extras = getIntent().getExtras();

		// Without this extra oldPassword stays null and null is what gets passed to DataManager.
		if (extras.containsKey(TEMP_PASSWORD_KEY)) {
			oldPassword = extras.getString(TEMP_PASSWORD_KEY);
		}

		// The target class and bundle are only replayed on success; the check flag defaults to
		// false and is forwarded as received.
		targetActivity = (Class<Activity>) extras
				.getSerializable("target.activity");
		targetBundle = extras.getBundle("com.valsaro.selfhelp.target_data");

		checkPAH = extras.getBoolean("com.valsaro.selfhelp.check_pah", false);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Paired with WiFiMonitor.onPause so monitoring follows the visible lifetime.
		WiFiMonitor.onResume();

		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(newPasswordEditText.getWindowToken(), 0);
	}

	@Override
	public void onPause() {
		super.onPause();

		WiFiMonitor.onPause();
	}

	/**
	 * matches needs the whole string to fit, e.g. "abc1" passes, "abc" (3 chars) fails, "pass
	 * word" fails on the space, and 16 characters fail.
	 */
	private boolean validPassword(final String password) {
		return password.matches("[a-zA-Z0-9]{4,15}");
	}

	public void onClick(final View view) {
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(newPasswordEditText.getWindowToken(), 0);

		final String newPassword = newPasswordEditText.getText().toString();
		final String verifyPassword = verifyPasswordEditText.getText()
				.toString();

		// A mismatch and a bad format show the same message, so the user is not told which rule
		// failed.
		if (newPassword.equals(verifyPassword)) {
			if (validPassword(newPassword)) {
				// The loading view stays up until the handler hides it when the result arrives.
				mLoadingView.setLoadingState(R.string.processing,
						R.string.loading_timeout);
				DataManager.requestChangePasswordData(this, oldPassword,
						newPassword);
			} else {
				PopupDialog.create(this, getText(R.string.error), 0,
						getString(R.string.pra_password_verification_error_msg),
						getString(R.string.close), null, null, null, null, true);
			}
		} else {
			PopupDialog.create(this, getText(R.string.error), 0,
					getString(R.string.pra_password_verification_error_msg),
					getString(R.string.close), null, null, null, null, true);
		}

	}

	public void onDataRequestFinished(final DataObject.DataObjectType request,
			final DataObject data, final DataException exception) {

		// Only CHANGE_PASSWORD_DATA is handled; any other request type is ignored.
		switch (request) {
		case CHANGE_PASSWORD_DATA:
			onChangePasswordRequestFinished((ChangePasswordData) data,
					exception);
			break;

		}
	}

	private void onChangePasswordRequestFinished(final ChangePasswordData data,
			final DataException exception) {

		// An exception wins over any data delivered with it.
		if (exception != null) {
			dataManagerMessageHandler
					.sendMessage(Message.obtain(dataManagerMessageHandler,
							CHANGE_PASSWORD_EXCEPTION_RECEIVED, exception));
		} else {
			dataManagerMessageHandler.sendMessage(Message.obtain(
					dataManagerMessageHandler, CHANGE_PASSWORD_DATA_RECEIVED,
					data));
		}

	}

	private void onChangePasswordRequestError(final DataException exception) {
		Metrics.addTransactionMetric("PWRD", "", "error", "Password-Change");

		PopupDialog.create(this, getText(R.string.error), 0,
				getString(R.string.pra_temp_password_reset_system_err_msg),
				getString(R.string.close), null, null, null, null, true);
	}

	private void onChangePasswordRequestSuccess(final ChangePasswordData data) {
		// A response that arrived without an exception can still report that the change did not
		// happen.
		if (data.isSuccessfull()) {
			Metrics.addTransactionMetric("PWRD", "", "success",
					"Password-Change");

			final Intent intent = new Intent(this, targetActivity);
			if (targetBundle != null) {
				intent.putExtras(targetBundle);
			}

			intent.putExtra("com.valsaro.selfhelp.check_pah", checkPAH);

			startActivity(intent);
			// Finishing removes this screen so Back from the target does not return to the reset
			// form.
			finish();
		}

		else {
			Metrics.addTransactionMetric("PWRD", "", "error", "Password-Change");

			PopupDialog.create(this, getText(R.string.error), 0,
					getString(R.string.pra_temp_password_reset_system_err_msg),
					getString(R.string.close), null, null, null, null, true);
		}
	}

}
