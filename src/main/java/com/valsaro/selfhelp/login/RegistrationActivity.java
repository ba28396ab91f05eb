/*
 * Collects account details on a registration page and, for some accounts, a two-page PAH check,
 * then sends each to DataManager and reacts to the answers. On creation it asks for authorization
 * data. That answer decides whether the PAH pages are offered, whether an already registered user
 * is forwarded straight to the target activity, or whether the current page is shown. Each of the
 * three response handlers only posts a message to returnMsgHandler, which calls the matching
 * handler unless the activity is finishing. currentPage and the single dialog field are shared
 * state that page visibility, the submit button, the Back key and dialog dismissal all read to
 * choose the next step.
 */
package com.valsaro.selfhelp.login;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.model.AuthorizationData;
import com.valsaro.selfhelp.data.model.PAHRegistrationResponseData;
import com.valsaro.selfhelp.data.model.RegisterFromDeviceResponseData;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.control.LoadingView;
import com.valsaro.selfhelp.view.control.PopupDialog;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

/**
 * Acts as its own listener for clicks, text edits, data responses, dialog buttons, dialog
 * dismissal and the date picker, so each callback first works out which view, request or dialog it
 * concerns.
 */
public class RegistrationActivity extends Activity implements View.OnClickListener, TextWatcher, DataRequest.DataRequestCallback, DialogInterface.OnClickListener, DialogInterface.OnDismissListener, DatePickerDialog.OnDateSetListener {

	/**
	 * Ids stored on the popup with setId; onDismiss, the dialog onClick and onKeyUp compare
	 * against them to choose between forwarding, finishing or redisplaying the page.
	 */
	private static final int                    FAILURE_DIALOG = 1005;
	private static final int                    SUCCESS_DIALOG = 1003;
	private static final int                    FAILED_TO_MANY_TIMES_DIALOG = 1007;
	private static final int					PAH_OPT_OUT_DIALOG = 1008;
	/**
	 * Activity to start once the flow completes, read from the target.activity extra; when null,
	 * completion only finishes this activity.
	 */
	private Class<Activity>                     targetActivity;
	/**
	 * Extras copied onto the intent that starts targetActivity, when present.
	 */
	private Bundle                              targetBundle;
	private Button                              cancelButton;
	private Button                              submitButton;
	private EditText                            lastName;
	private EditText                            firstName;
	private EditText                            emailAddress;
	private EditText                            confirmEmailAddress;
	private EditText                            password;
	private EditText                            confirmPassword;
	private CheckBox                            optInTmoEmail;
	private LinearLayout                        registrationPage;
	private LinearLayout                        pahPage1;
	private LinearLayout                        pahPage2;
	private EditText                            ssnEditText;
	private TextView                            dobEditText;
	private Button								dobButton;
	private DatePickerDialog					datePicker;
	/**
	 * The one popup currently shown; set to null once handled so a later dismissal or Back press
	 * does not act on it twice.
	 */
	PopupDialog                                 dialog;
	/**
	 * Page to show, one of REGISTRATION_PAGE, PAH_PAGE_1 or PAH_PAGE_2; displayCurrentPage and
	 * onKeyUp rely on it matching the visible page.
	 */
	private int                                 currentPage;
	private RadioButton                         pahCheckBox;
	private RadioButton                         notPahCheckBox;
	private TextView                            pahTitleText;
	private LoadingView                         mLoadingView;
	/**
	 * Holds the chosen birth date; dobEditText only displays it, and submitPage formats this
	 * calendar rather than reading the text.
	 */
	private GregorianCalendar                   dob;
	/**
	 * True when the CHECK_PAH_EXTRA extra is set: the flow starts on PAH page 1, and success or
	 * opting out leaves the activity instead of returning to registration.
	 */
	private boolean                             showPAHPanel;
	/**
	 * Counts failed PAH submissions, whether from an unsuccessful answer or an exception; reset
	 * only in onCreate.
	 */
	private int                                 pahRegistrationFailures;
	/**
	 * Set from the authorization answer; when true a successful registration moves on to PAH page
	 * 1 instead of showing the success popup.
	 */
	private boolean                             showPahRegistration;

	public static final String CHECK_PAH_EXTRA = "com.valsaro.selfhelp.check_pah";
	private static final int REGISTRATION_PAGE = 0;
	private static final int PAH_PAGE_1 = 1;
	private static final int PAH_PAGE_2 = 2;

	/**
	 * With 3, the first and second failures show a retry message and the third shows the
	 * too-many-times popup, whose dismissal finishes the activity.
	 */
	private static final int PAH_MAX_FAILURES = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registration_view);

		// Without extras there is no target, so completion just finishes, and the flow starts on
		// the registration page.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// The extra holds a Class object; only the raw Class type is checked by this cast.
			this.targetActivity = (Class<Activity>) b.getSerializable("target.activity");
			this.targetBundle = b.getBundle("com.valsaro.selfhelp.target_data");
			this.showPAHPanel = b.getBoolean(CHECK_PAH_EXTRA,false);
		} else {
			this.targetActivity = null;
			showPAHPanel = false;
		}

		mLoadingView = (LoadingView)findViewById(R.id.loading_view);
		registrationPage = (LinearLayout)findViewById(R.id.registration_content_view);
		pahPage1 = (LinearLayout)findViewById(R.id.pah_page_1_content_view);
		pahPage2 = (LinearLayout)findViewById(R.id.pah_page_2_content_view);

		cancelButton = (Button)findViewById(R.id.reg_cancel_button);
		submitButton = (Button)findViewById(R.id.reg_submit_button);
		// Stays disabled until afterTextChanged finds every required field filled.
		submitButton.setEnabled(false);
		cancelButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		firstName = (EditText)findViewById(R.id.reg_first_name);
		firstName.addTextChangedListener(this);
		lastName = (EditText)findViewById(R.id.reg_last_name);
		lastName.addTextChangedListener(this);
		emailAddress = (EditText)findViewById(R.id.reg_email_address);
		emailAddress.addTextChangedListener(this);
		confirmEmailAddress = (EditText)findViewById(R.id.reg_confirm_email_address);
		confirmEmailAddress.addTextChangedListener(this);
		password = (EditText)findViewById(R.id.reg_password_edit_text);
		password.addTextChangedListener(this);
		confirmPassword = (EditText)findViewById(R.id.reg_confirm_password_edit_text);
		confirmPassword.addTextChangedListener(this);
		optInTmoEmail = (CheckBox)findViewById(R.id.reg_opt_in_tmo_email);
		optInTmoEmail.setOnClickListener(this);

		pahCheckBox = (RadioButton)findViewById(R.id.pah_page_1_checkbox_1);
		notPahCheckBox = (RadioButton)findViewById(R.id.pah_page_1_checkbox_2);
		pahCheckBox.setOnClickListener(this);
		notPahCheckBox.setOnClickListener(this);
		// Starts with the first choice selected; onClick keeps the two radio buttons exclusive.
		pahCheckBox.setChecked(true);

		pahTitleText = (TextView)findViewById(R.id.page_intro_1);
		ssnEditText = (EditText)findViewById(R.id.pah_ssn_edit_text);
		ssnEditText.addTextChangedListener(this);
		dobEditText = (TextView)findViewById(R.id.pah_dob_edit_text);
		dobEditText.addTextChangedListener(this);
		// Defaults to the current date, so the text view and the date picker both start at today.
		dob = new GregorianCalendar();
		dobEditText.setText(dobFormat.format(dob.getTime()));
		dobButton = (Button)findViewById(R.id.reg_dob_picker);
		dobButton.setOnClickListener(this);

		showPahRegistration = false;
		pahRegistrationFailures = 0;
		currentPage = 0;

		// Starts the authorization lookup; only its answer, through returnMsgHandler, decides
		// which page becomes visible or whether the user is forwarded.
		DataManager.requestAuthorizationData(this);

		// The loading view stays up until one of the response handlers hides it.
		mLoadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);

		// Only the page index changes here; the page itself is shown after the authorization
		// answer arrives.
		if (showPAHPanel) {
			pahTitleText.setText(R.string.pah_page_1_paragraph_1);
			currentPage = PAH_PAGE_1;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// WiFiMonitor is resumed here and paused in onPause, keeping the two calls paired with the
		// activity's foreground time.
		WiFiMonitor.onResume();
	}

	@Override
	public void onPause() {
		WiFiMonitor.onPause();
		// Closes any open popup before the activity pauses.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onPause();
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Shared by every watched field, so it rechecks the whole visible page instead of only the
		// field that changed.
		if (registrationPage.getVisibility() == View.VISIBLE) {
			// Last name is not among the required fields; format checks happen later in
			// submitPage.
			if (TextUtils.isEmpty(firstName.getText()) || 
				TextUtils.isEmpty(emailAddress.getText()) || 
				TextUtils.isEmpty(confirmEmailAddress.getText()) || 
				TextUtils.isEmpty(password.getText()) || 
				TextUtils.isEmpty(confirmPassword.getText())) {
				submitButton.setEnabled(false);
			} else {
				submitButton.setEnabled(true);
			}
		} else if (pahPage1.getVisibility() == View.VISIBLE) {
			// The PAH choice page has no text input, so submit is allowed there.
			submitButton.setEnabled(true);
		} else if (pahPage2.getVisibility() == View.VISIBLE) {
			// On this page the button is only enabled here, once both the date text and
			// ssnEditText are non-empty.
			if(!TextUtils.isEmpty(dobEditText.getText()) && 
			   !TextUtils.isEmpty(ssnEditText.getText())) {
				submitButton.setEnabled(true);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
	}

	/**
	 * Delegates the email format check to Utils.isEmailValid.
	 */
	private boolean validEmailAddress(String emailAddress) {
		return Utils.isEmailValid(emailAddress);
	}

	private boolean validPassword(String password) {
		// The first character must be a letter or digit, followed by 3 to 15 characters of any
		// kind, so the total length is 4 to 16: "a1b2" passes, "abc" is too short and "#abcd"
		// fails on its first character.
		return Pattern.matches("^[a-zA-Z0-9].{3,15}$", password);
	}

	/**
	 * Hides all three pages; used while a request is in flight and before displayCurrentPage
	 * reveals the one for currentPage.
	 */
	private void hideInputPages() {
		registrationPage.setVisibility(View.GONE);
		pahPage1.setVisibility(View.GONE);
		pahPage2.setVisibility(View.GONE);
	}

	private void displayCurrentPage() {
		hideInputPages();
		switch (currentPage) {
			case REGISTRATION_PAGE: {
				registrationPage.setVisibility(View.VISIBLE);
			} break;
			case PAH_PAGE_1: {
				pahPage1.setVisibility(View.VISIBLE);
				// Enabled directly because this page has no field whose edits would reach
				// afterTextChanged.
				submitButton.setEnabled(true);
			} break;
			case PAH_PAGE_2: {
				pahPage2.setVisibility(View.VISIBLE);
			} break;
		}
	}

	/**
	 * Month, day and four-digit year; 5 March 2000 formats as 03/05/2000.
	 */
	private static final SimpleDateFormat dobFormat = new SimpleDateFormat("MM/dd/yyyy");

	private void submitPage() {
		// Hides the soft keyboard before any popup or loading view appears; the first-name field
		// supplies the window token.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(firstName.getWindowToken(), 0);
		}
		// The visible page, not currentPage, decides which step is submitted. Registration checks
		// run in this order and stop at the first failure with one error popup: first name, email
		// present, emails equal, email format, passwords present and equal, password format.
		if (registrationPage.getVisibility() == View.VISIBLE) {
			// First Name
			if (TextUtils.isEmpty(firstName.getText())) {
				dialog = PopupDialog.create(this, getText(R.string.reg_error_title), 0,
				                            getString(R.string.reg_first_name_required_err_msg),
				                            getString(R.string.close), null, null, null, this, true);
				dialog.setId(FAILURE_DIALOG);
				return;
			}
			// Email Address
			String emailString;
			if (!TextUtils.isEmpty(emailAddress.getText())) {
				emailString = emailAddress.getText().toString();
			} else {
				dialog = PopupDialog.create(this, getText(R.string.reg_error_title), 0,
				                            getString(R.string.reg_email_address_is_null_err_msg),
				                            getString(R.string.close), null, null, null, this, true);
				dialog.setId(FAILURE_DIALOG);
				return;
			}
			// Confirm Email Address
			if (!emailString.equals(confirmEmailAddress.getText().toString())) {
				dialog = PopupDialog.create(this, getText(R.string.reg_error_title), 0,
				                            getString(R.string.reg_email_address_dont_match_err_msg),
				                            getString(R.string.close), null, null, null, this, true);
				dialog.setId(FAILURE_DIALOG);
				return;
			}
			//  Email Valid
			if (!validEmailAddress(emailString)) {
				dialog = PopupDialog.create(this, getText(R.string.reg_error_title), 0,
				                            getString(R.string.reg_email_address_is_invalid_err_msg),
				                            getString(R.string.close), null, null, null, this, true);
				dialog.setId(FAILURE_DIALOG);
				return;
			}
			// PW
			String passwordString = password.getText().toString();
			if (TextUtils.isEmpty(passwordString) ||
			    !passwordString.equals(confirmPassword.getText().toString())) {
				dialog = PopupDialog.create(this, getText(R.string.reg_error_title), 0,
				                            getString(R.string.reg_password_dont_match_err_msg),
				                            getString(R.string.close), null, null, null, this, true);
				dialog.setId(FAILURE_DIALOG);
				return;
			}

			if (!validPassword(passwordString)) {
				dialog = PopupDialog.create(this, getText(R.string.reg_error_title), 0,
				                            getString(R.string.reg_password_invalid_char_err_msg),
				                            getString(R.string.close), null, null, null, this, true);
				dialog.setId(FAILURE_DIALOG);
				return;
			}
			// Reached only when every check passes; the answer arrives later as
			// REGISTRATION_FROM_DEV_RECEIVED or REGISTRATION_FROM_DEV_FAILED.
			mLoadingView.setLoadingState(R.string.processing, R.string.loading_timeout);
			DataManager.sendRegisterFromDeviceRequest(firstName.getText().toString(), lastName.getText().toString(), emailString, passwordString, optInTmoEmail.isChecked(), this);
			hideInputPages();
		} else if (pahPage1.getVisibility() == View.VISIBLE) {
			// The first radio choice continues to PAH page 2; the second skips the check.
			if (pahCheckBox.isChecked()) {
				registrationPage.setVisibility(View.GONE);
				pahPage1.setVisibility(View.GONE);
				pahPage2.setVisibility(View.VISIBLE);
				currentPage = PAH_PAGE_2;
			} else {
				// Skipping ends by entry path: after a fresh registration it counts as success and
				// leads to the target, while a direct PAH entry shows the opt-out popup whose
				// dismissal finishes the activity.
				if (!showPAHPanel) {
					dialog = PopupDialog.create(this, getText(R.string.reg_success_title), 0,
					                            getString(R.string.registration_sucess_pah_set), getString(R.string.close), null, this, null, this, true);
					dialog.setId(SUCCESS_DIALOG);
				} else {
					dialog = PopupDialog.create(this, getText(R.string.pah_opt_out_title), 0,
					                            getString(R.string.pah_opt_out_msg), getString(R.string.close), null, this, null, this, true);
					dialog.setId(PAH_OPT_OUT_DIALOG);
				}
			}
		} else if (pahPage2.getVisibility() == View.VISIBLE) {
			// The date comes from the dob calendar, not from dobEditText; a value such as
			// 03/05/2000 matches the pattern below.
			String dobString = dobFormat.format(dob.getTime());
			if (!TextUtils.isEmpty(dobString)) {
				if (dobString.matches("[0-9]{1,}/[0-9]{1,}/[0-9]{4}")) {
					String ssnString = ssnEditText.getText().toString();
					if (!TextUtils.isEmpty(ssnString)) {
						mLoadingView.setLoadingState(R.string.processing, R.string.loading_timeout);
						// The answer returns as PAH_REG_RECEIVED or PAH_REG_FAILED.
						DataManager.sendPAHRegistrationRequest(dobString, ssnString, this);
						hideInputPages();
					} else {
						dialog = PopupDialog.create(this, getText(R.string.reg_error_title), 0,
						                            getString(R.string.reg_ssn_required_err_msg),
						                            getString(R.string.close), null, null, null, this, true);
						dialog.setId(FAILURE_DIALOG);
					}
				} else {
					dialog = PopupDialog.create(this, getText(R.string.reg_error_title), 0,
					                            getString(R.string.reg_dob_format_err_msg),
					                            getString(R.string.close), null, null, null, this, true);
					dialog.setId(FAILURE_DIALOG);
				}
			} else {
				dialog = PopupDialog.create(this, getText(R.string.reg_error_title), 0,
				                            getString(R.string.reg_dob_required_err_msg),
				                            getString(R.string.close), null, null, null, this, true);
				dialog.setId(FAILURE_DIALOG);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == submitButton) {
			submitPage();
		} else if (view == pahCheckBox) {
			// Selecting either radio button unchecks the other.
			notPahCheckBox.setChecked(pahCheckBox.isChecked() ? false : true);
		} else if (view == notPahCheckBox) {
			pahCheckBox.setChecked(notPahCheckBox.isChecked() ? false : true);
		} else if (view == cancelButton) {
			// Cancel finishes the activity on each of the three pages.
			if (currentPage == REGISTRATION_PAGE || currentPage == PAH_PAGE_2 ||currentPage == PAH_PAGE_1) {
				finish();
			} else {
				dialog = PopupDialog.create(this, getText(R.string.reg_success_title), 0,
				                            getString(R.string.registration_sucess_pah_set), getString(R.string.close), null, this, null, this, true);
				dialog.setId(SUCCESS_DIALOG);
			}
		} else if (view == dobButton) {
			// Opens on the stored dob; the chosen date comes back through onDateSet.
			datePicker = new DatePickerDialog(this, this, dob.get(GregorianCalendar.YEAR), dob.get(GregorianCalendar.MONTH), dob.get(GregorianCalendar.DAY_OF_MONTH));
			datePicker.show();
		}
	}

	@Override
	public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, DataException exception) {
		// Each branch only hands the result on to a handler; request types not listed are ignored.
		switch (request) {
			case PAH_REGISTRATION: {
				onPAHCompleted((PAHRegistrationResponseData)data, exception);
			} break;
			case REGISTER_FROM_DEVICE: {
				onRegisterFromDeviceCompleted((RegisterFromDeviceResponseData)data, exception);
			} break;
			case AUTHORIZATION_DATA: {
				onAuthorizationRequestFinished((AuthorizationData)data, exception);
			} break;
		}
	}

	/**
	 * Message codes 1 to 6 are distinct so returnMsgHandler can route each result; obj carries
	 * either the response or the exception.
	 */
	private static final int PAH_REG_RECEIVED = 5;
	private static final int PAH_REG_FAILED = 6;

	/**
	 * Only posts the result; the UI work happens in the handler, which also drops it if the
	 * activity is finishing.
	 */
	private void onPAHCompleted(PAHRegistrationResponseData data, DataException exception) {
		if (exception != null) {
			returnMsgHandler.sendMessage(Message.obtain(returnMsgHandler, PAH_REG_FAILED, exception));
		} else {
			returnMsgHandler.sendMessage(Message.obtain(returnMsgHandler, PAH_REG_RECEIVED, data));
		}
	}

	public void pahRegistrationMessageCompleted(PAHRegistrationResponseData data) {
		mLoadingView.hide();
		// On success a direct PAH entry goes straight to the target or just finishes; otherwise
		// the success popup leads there when closed.
		if (data.isPahRegistrationSuccessful()) {
			if (!showPAHPanel) {
				dialog = PopupDialog.create(this, getText(R.string.reg_success_title), 0,
				                            getString(R.string.registration_sucess_pah_set), getString(R.string.close), null, this, null, this, true);
				dialog.setId(SUCCESS_DIALOG);
			} else {
				if (targetActivity != null) {
					Intent intent = new Intent(this, targetActivity);
					if (targetBundle != null) {
						intent.putExtras(targetBundle);
					}
					startActivity(intent);
				}
				finish();
			}

		} else {
			// The third unsuccessful answer brings the count to 3, which is not below
			// PAH_MAX_FAILURES, so the too-many-times popup is shown.
			pahRegistrationFailures++;
			if (pahRegistrationFailures < PAH_MAX_FAILURES) {
				dialog = PopupDialog.create(this, getText(R.string.reg_error_title), 0,
				                            getString(R.string.pah_page_2_pah_registration_error),
				                            getString(R.string.close), null, null, null, this, true);
				dialog.setId(FAILURE_DIALOG);
			} else {
				dialog = PopupDialog.create(this, getText(R.string.reg_error_title), 0,
				                            getString(R.string.pah_page_2_error_to_many_times),
				                            getString(R.string.close), null, null, null, this, true);
				dialog.setId(FAILED_TO_MANY_TIMES_DIALOG);
			}
		}
	}

	private void pahRegistrationMessageFailed(DataException exception) {
		// Exceptions count toward the same limit as unsuccessful answers.
		pahRegistrationFailures++;
		mLoadingView.hide();
		if (pahRegistrationFailures < PAH_MAX_FAILURES) {
			dialog = PopupDialog.create(this, getText(R.string.reg_error_title), 0,
			                            getString(R.string.pah_page_2_pah_registration_error),
			                            getString(R.string.close), null, null, null, this, true);
			dialog.setId(FAILURE_DIALOG);
		} else {
			dialog = PopupDialog.create(this, getText(R.string.reg_error_title), 0,
			                            getString(R.string.pah_page_2_error_to_many_times),
			                            getString(R.string.close), null, null, null, this, true);
			dialog.setId(FAILED_TO_MANY_TIMES_DIALOG);
		}
	}

	/**
	 * Same posting pattern as onPAHCompleted, with the registration message codes.
	 */
	private void onRegisterFromDeviceCompleted(RegisterFromDeviceResponseData data, DataException exception) {
		if (exception != null) {
			returnMsgHandler.sendMessage(Message.obtain(returnMsgHandler, REGISTRATION_FROM_DEV_FAILED, exception));
		} else {
			returnMsgHandler.sendMessage(Message.obtain(returnMsgHandler, REGISTRATION_FROM_DEV_RECEIVED, data));
		}
	}

	private void registrationMessageCompleted(RegisterFromDeviceResponseData data) {
		mLoadingView.hide();
		// On success the cached authorization and bill summary entries are cleared after the next
		// page or popup is set up.
		if (data.registrationSuccessful()) {
			if (showPahRegistration) {
				registrationPage.setVisibility(View.GONE);
				pahPage1.setVisibility(View.VISIBLE);
				pahPage2.setVisibility(View.GONE);
				currentPage = PAH_PAGE_1;
			} else {
				dialog = PopupDialog.create(this, getText(R.string.reg_success_title), 0,
				                            getString(R.string.registration_sucess_pah_set), getString(R.string.close), null, this, null, this, true);
				dialog.setId(SUCCESS_DIALOG);
			}
			DataManager.clearCache(DataObject.DataObjectType.AUTHORIZATION_DATA);
			DataManager.clearCache(DataObject.DataObjectType.BILL_SUMMARY_DATA);
		} else {
			dialog = PopupDialog.create(this, getText(R.string.reg_error_title), 0,
			                            getString(R.string.registration_failed), getString(R.string.close), null, null, null, this, true);
			dialog.setId(FAILURE_DIALOG);

		}
	}

	private void registrationMessageFailed(DataException exception) {
		mLoadingView.hide();
		dialog = PopupDialog.create(this, getText(R.string.reg_error_title), 0,
		                            getString(R.string.registration_failed), getString(R.string.close), null, null, null, this, true);
		dialog.setId(FAILURE_DIALOG);
	}

	private static final int REGISTRATION_FROM_DEV_FAILED = 4;
	private static final int REGISTRATION_FROM_DEV_RECEIVED = 3;

	private static final int AUTH_DATA_RECEIVED = 1;
	private static final int AUTH_EXCEPTION_RECEIVED = 2;

	private void onAuthorizationRequestFinished(AuthorizationData data, DataException exception) {
		if (exception != null) {
			returnMsgHandler.sendMessage(Message.obtain(returnMsgHandler, AUTH_EXCEPTION_RECEIVED, exception));
		} else {
			returnMsgHandler.sendMessage(Message.obtain(returnMsgHandler, AUTH_DATA_RECEIVED, data));
		}
	}

	/**
	 * The error popup shows the exception's own user message instead of a fixed string.
	 */
	private void onAuthorizationRequestError(DataException exception) {
		mLoadingView.hide();
		dialog = PopupDialog.create(this, getText(R.string.reg_error_title), 0,
		                            exception.getUserMessage(), getString(R.string.close), null, null, null, this, true);
		dialog.setId(FAILURE_DIALOG);
	}

	private void onAuthorizationRequestSuccess(AuthorizationData data) {
		mLoadingView.hide();
		// Both conditions must hold, and the single & calls both getters: an unauthorized
		// multi-line account gets the PAH pages after registering.
		showPahRegistration = (data.getAuthorization() == AuthorizationData.UNAUTHORIZED) & (data.isMultiLineAccount());
		if (showPahRegistration) {
			displayCurrentPage();
		} else {
			// Without the PAH step, a user who already has a password skips registration and is
			// forwarded to the target.
			boolean userRegistered = data.getPasswordRegistered();
			if (userRegistered) {
				if (targetActivity != null) {
					Intent intent = new Intent(this, targetActivity);
					if (targetBundle != null) {
						intent.putExtras(targetBundle);
					}
					startActivity(intent);
				}
				finish();
			} else {
				displayCurrentPage();
			}
		}

	}

	/**
	 * Created without a Looper, so it is bound to the thread that constructs the activity, and
	 * every response is handled there.
	 */
	private final Handler returnMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Results that arrive after finish() are dropped, so no popup is built for a finishing
			// activity.
			if (!isFinishing()) {
				switch (msg.what) {
					case AUTH_DATA_RECEIVED: {
						onAuthorizationRequestSuccess((AuthorizationData)msg.obj);
					} break;
					case AUTH_EXCEPTION_RECEIVED: {
						onAuthorizationRequestError((DataException)msg.obj);
					} break;
					case REGISTRATION_FROM_DEV_FAILED: {
						registrationMessageFailed((DataException)msg.obj);
					} break;
					case REGISTRATION_FROM_DEV_RECEIVED: {
						registrationMessageCompleted((RegisterFromDeviceResponseData)msg.obj);
					} break;
					case PAH_REG_FAILED: {
						pahRegistrationMessageFailed((DataException)msg.obj);
					} break;
					case PAH_REG_RECEIVED: {
						pahRegistrationMessageCompleted((PAHRegistrationResponseData)msg.obj);
					} break;
				}
			}
		}
	};

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		if (dialog != null && dialog.getId() == SUCCESS_DIALOG) {
			// Cleared so the dismissal that follows does not start the target again.
			dialog = null;
			if (targetActivity != null) {
				Intent intent = new Intent(this, targetActivity);
				if (targetBundle != null) {
					intent.putExtras(targetBundle);
				}
				startActivity(intent);
				finish();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {

		// Dismissing a success popup forwards as a button press would, and the too-many-times and
		// opt-out popups end the activity; other popups return the user to currentPage.
		if (dialog != null && dialog.getId() == SUCCESS_DIALOG) {
			if (targetActivity != null) {
				Intent intent = new Intent(this, targetActivity);
				if (targetBundle != null) {
					intent.putExtras(targetBundle);
				}
				startActivity(intent);
				finish();
			}
			finish();
		} else if  (dialog != null && dialog.getId() == FAILED_TO_MANY_TIMES_DIALOG) {
			finish();
		} else if  (dialog != null && dialog.getId() == PAH_OPT_OUT_DIALOG) {
			finish();
		}
		displayCurrentPage();
		// Cleared so the next Back press or dismissal does not reuse this popup's id.
		dialog = null;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed here; other keys go to the default handling.
		boolean result = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// Back while the success popup is open forwards as accepting it would.
				if (dialog != null && dialog.getId() == SUCCESS_DIALOG) {
					if (targetActivity != null) {
						Intent intent = new Intent(this, targetActivity);
						if (targetBundle != null) {
							intent.putExtras(targetBundle);
						}
						startActivity(intent);
						finish();
					}
					finish();
				} else {
					// With any other popup open, Back clears it and redisplays the page.
					if (dialog != null) {
						displayCurrentPage();
						dialog = null;
					} else {
						// Without a popup Back steps one page back: page 2 to page 1, page 1 to
						// registration unless the flow started on page 1, and registration
						// finishes.
						if (currentPage == PAH_PAGE_1) {
							if (showPAHPanel) {
								finish();
							} else {
								currentPage = REGISTRATION_PAGE;
								displayCurrentPage();
							}
						} else if (currentPage == PAH_PAGE_2) {
							currentPage = PAH_PAGE_1;
							displayCurrentPage();
						} else {
							finish();
						}
					}
				}
				break;
			}
			default: {
				result = super.onKeyUp(keyCode, event);
			}
		}
		return result;
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int month, int day) {
		// month is zero-based like Calendar.MONTH, so it is stored unchanged; (2000, 2, 5)
		// displays as 03/05/2000.
		dob.set(GregorianCalendar.YEAR, year);
		dob.set(GregorianCalendar.MONTH, month);
		dob.set(GregorianCalendar.DAY_OF_MONTH, day);
		dobEditText.setText(dobFormat.format(dob.getTime()));
	}
}
