/*
 * Runs the sign-in screen that sits in front of protected screens and then opens the requested
 * screen. On creation it asks DataManager for authorization data. Prepaid accounts go straight to
 * the target. Other accounts see a password, registration or PIN panel, or a zip-code panel
 * reached from a help panel. Data callbacks post their results to dataManagerMessageHandler, which
 * applies them to the views. A successful login saves a timestamp so that isUserLoggedIn lets
 * later calls to showSecureActivity skip this screen for 15 minutes. Failures are counted in
 * loginFailures, and enough of them bring up a lock-out dialog.
 */
package com.valsaro.selfhelp.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.SelfHelp;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.model.AccountTypeData;
import com.valsaro.selfhelp.data.model.AuthorizationData;
import com.valsaro.selfhelp.data.model.LoginResponseData;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.control.LoadingView;
import com.valsaro.selfhelp.view.control.PopupDialog;

/**
 * The activity is its own listener for button and panel clicks, DataManager results, edits in the
 * three text fields, and popup dialog buttons and dismissal, so the two onClick overloads are told
 * apart only by their parameter types.
 */
public class LoginActivity extends Activity implements View.OnClickListener, DataRequest.DataRequestCallback, TextWatcher, android.content.DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
	
	protected LoadingView mLoadingView;
	/**
	 * Shared by the password, PIN and zip paths, including zip codes rejected on the device before
	 * any request is sent; onResume sets it back to zero.
	 */
	protected int loginFailures;
	protected LinearLayout buttonBar;
	protected LinearLayout pinPasswordHelpPanel;
	/**
	 * Set when a password-help panel opens the zip panel, so Cancel or Back can show the panel the
	 * user came from; null means Cancel or Back closes the activity.
	 */
	protected LinearLayout backPanel;
	/**
	 * The popup currently shown, or null once onDismiss has run; onKeyUp reads its id to decide
	 * how Back behaves.
	 */
	protected PopupDialog dialog;
	protected String zipCode;
	protected Button mCancelButton;
	protected Button mLoginButton;

	protected LinearLayout postPayLoginContentView;
	protected EditText postPayPasswordEditText;
	
	protected LinearLayout zipLoginContentView;
	protected TextView zipCodePasswordMsg1;
	protected TextView zipCodePasswordMsg2;
	protected EditText zipCodeEditText;

	protected LinearLayout postPayRegistrationContentView;
	protected LinearLayout postPayRegistrationPanel;
	protected LinearLayout postPayPasswordHelpPanel;

	
	protected LinearLayout pinLoginContentView;
	protected LinearLayout prePayRegistrationPanel;
	protected EditText regPinEntryEditText;
	
	public static final String TARGET_DATA = "com.valsaro.selfhelp.target_data";
	/**
	 * Read from the launching intent in onCreate; this is the screen startTargetActivity opens,
	 * either directly or through RegistrationActivity.
	 */
	private Class<Activity> targetActivity;
	private Bundle targetBundle;
	
	/**
	 * Both flags come from the authorization data; displayContentView checks userRegistered first,
	 * so a registered postpaid user gets the password panel and not the registration panel.
	 */
	boolean userRegistered = false;
	boolean userPostPay = false;
	
	/**
	 * Starts as the value passed by the caller and can only be cleared by
	 * onAuthorizationRequestSuccess; when true, startTargetActivity opens RegistrationActivity
	 * instead of the target.
	 */
	protected boolean checkPAH;
	
	/**
	 * Compared with >= in onSendLoginFailure, so the fifth failed password or PIN attempt shows
	 * the lock-out dialog and not the error message.
	 */
	private static final int MAX_FAILURES = 5; // number of login failures to
												// reach a lock out state
												
	private static final int MAX_ZIP_LOGIN_FAILURES = 3; // max number of zip
															// login's
	
	protected static final int AUTH_DATA_RECEIVED = 1;
	/**
	 * Values for Message.what that the DataManager callbacks use to tell dataManagerMessageHandler
	 * which result or error is in msg.obj.
	 */
	protected static final int AUTH_EXCEPTION_RECEIVED = 2;
	protected static final int LOGIN_DATA_RECEIVED = 3;
	protected static final int LOGIN_EXCEPTION_RECEIVED = 4;
	protected static final int ZIP_LOGIN_DATA_RECEIVED = 5;
	protected static final int ZIP_LOGIN_EXCEPTION_RECEIVED = 6;
	
	/**
	 * Set on PopupDialog through setId; onKeyUp checks for MAX_FAILURES_DIALOG, and the
	 * dialog-button onClick compares its which argument with SYSTEM_ERROR_DIALOG.
	 */
	protected static final int MAX_FAILURES_DIALOG = 1005;
	protected static final int OTHER_DIALOG = 1003;
	protected static final int SYSTEM_ERROR_DIALOG = 1006;
	
	
	/**
	 * False from onCreate until the authorization result arrives, and again while a login request
	 * is in flight, so enableLoginButtonAsNecessary keeps the button off even when the field holds
	 * text.
	 */
	protected boolean mLoginEnabled; // indicates if login buttons should be enabled
	

	/**
	 * Convenience overload with no extras for the target.
	 */
	public static void  showSecureActivity ( Context context, Class<? extends Activity>targetActivity,  boolean checkPAH ){
		showSecureActivity( context,  targetActivity,  null,   checkPAH );
		
	}
	
	/**
	 * Counts a session as current for 15 * 60 * 1000 = 900000 ms after the stored login time; for
	 * example, a login 10 minutes ago gives 600000 < 900000, so the method returns true.
	 */
	public static boolean isUserLoggedIn(){
		
		final long 	RETENTION_TIME = 15 * 60 * 1000;
		long now = System.currentTimeMillis();
		long lastLoginTimestamp = MyAccountPersistence.getLastLoginTime();
		return now - lastLoginTimestamp < RETENTION_TIME;
		
	}
	
	/**
	 * Chooses among three launches: the target itself when logged in and no PAH check is wanted;
	 * RegistrationActivity when logged in and a check is wanted; and PasswordResetLoginActivity
	 * otherwise. Only the direct launch merges targetBundle into the intent's extras. The other
	 * two nest it under TARGET_DATA, next to the target class and the PAH flag, which is the form
	 * onCreate reads back.
	 */
	public static void showSecureActivity( Context context, Class<? extends Activity> targetActivity, Bundle targetBundle,  boolean checkPAH ){
		if ( isUserLoggedIn() ){
			if (! checkPAH ) {
				// show target activity
				Intent intent = new Intent( context, targetActivity );
				if ( targetBundle != null ){
					intent.putExtras(targetBundle);
				}
				context.startActivity( intent );
			}
			else {
				// if we need to check pah first, 
				//  change from start target to start pah check
				//  set bundle
				Intent intent = new Intent( context, RegistrationActivity.class );
				if ( targetBundle != null ){
					intent.putExtra( LoginActivity.TARGET_DATA, targetBundle);
				}
				intent.putExtra( "target.activity", targetActivity); 
				intent.putExtra( "com.valsaro.selfhelp.check_pah", checkPAH); 

				
				context.startActivity( intent );
			}
		}
		else {
			Intent intent = new Intent (context, PasswordResetLoginActivity.class); 
			if ( targetBundle != null ){
				intent.putExtra( LoginActivity.TARGET_DATA, targetBundle);
			}
			intent.putExtra( "target.activity", targetActivity); 
			intent.putExtra( "com.valsaro.selfhelp.check_pah", checkPAH); 
			
			context.startActivity(intent);
		}
		
	}

    /**
     * Same two branches as the logged-in path of showSecureActivity, but built from this
     * activity's fields; it then finishes, so Back from the target does not return to the login
     * screen.
     */
    protected void startTargetActivity(){
		if (! checkPAH ) {
			// show target activity
			Intent intent = new Intent( this, targetActivity );
			if ( targetBundle != null ){
				intent.putExtras(targetBundle);
			}
			startActivity( intent );
		}
		else {
			// if we need to check pah first, 
			//  change from start target to start pah check
			//  set bundle
			Intent intent = new Intent( this, RegistrationActivity.class );
			if ( targetBundle != null ){
				intent.putExtra( LoginActivity.TARGET_DATA, targetBundle);
			}
			intent.putExtra( "target.activity", targetActivity); 
			intent.putExtra( "com.valsaro.selfhelp.check_pah", checkPAH); 

			
			startActivity( intent );
		}
		this.finish();    	
    }
        
    @Override
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		requestWindowFeature ( Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_view);
        
 		buttonBar = (LinearLayout) findViewById(R.id.button_bar);


        // create buttons
        mLoginButton = (Button) findViewById(R.id.login_button);
        mLoginButton.setOnClickListener(this);
        mLoginButton.setEnabled(false);
        mLoginEnabled = false;
        
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(this);
        
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);

        // initialize password edit texts
        postPayPasswordEditText = (EditText) findViewById(R.id.postpay_password);
        postPayPasswordEditText.addTextChangedListener(this);

        Bundle bundle = getIntent().getExtras();
        // The launching intent is expected to carry the target class under "target.activity";
        // TARGET_DATA and the PAH flag may be absent, giving null and false.
        targetActivity = (Class<Activity>) bundle.getSerializable("target.activity");
        targetBundle = bundle.getBundle(LoginActivity.TARGET_DATA);
        checkPAH = bundle.getBoolean("com.valsaro.selfhelp.check_pah", false);

		postPayLoginContentView = (LinearLayout) findViewById(R.id.login_content_view);

		zipLoginContentView = (LinearLayout) findViewById(R.id.zip_content_view);
		zipCodePasswordMsg1 = (TextView) findViewById(R.id.zip_login_entry_1);
		zipCodePasswordMsg2 = (TextView) findViewById(R.id.zip_login_entry_2);

		zipCodeEditText = (EditText) findViewById(R.id.zip_entry_text);
		zipCodeEditText.addTextChangedListener(this);
		
		postPayRegistrationContentView = (LinearLayout) findViewById(R.id.postpay_registration_content_view);
		postPayRegistrationPanel = (LinearLayout) findViewById(R.id.postpay_goto_registration_panel);
		postPayPasswordHelpPanel = (LinearLayout) findViewById(R.id.postpay_password_help_panel);

		// The two help panels and the two registration panels are plain layouts made clickable so
		// that onClick can tell them apart by identity.
		postPayPasswordHelpPanel.setClickable(true);
		postPayPasswordHelpPanel.setOnClickListener(this);
		pinPasswordHelpPanel = (LinearLayout) findViewById(R.id.flexpay_password_help_panel);
		pinPasswordHelpPanel.setClickable(true);
		pinPasswordHelpPanel.setOnClickListener(this);
		postPayRegistrationPanel.setClickable(true);
		postPayRegistrationPanel.setOnClickListener(this);

		pinLoginContentView = (LinearLayout) findViewById(R.id.pin_login_content_view);
		prePayRegistrationPanel = (LinearLayout) findViewById(R.id.prepay_goto_registration_panel);
		prePayRegistrationPanel.setClickable(true);
		prePayRegistrationPanel.setOnClickListener(this);
		regPinEntryEditText = (EditText) findViewById(R.id.reg_pin_entry_edit_text);
		regPinEntryEditText.addTextChangedListener(this);

		// Starts the asynchronous request; the answer comes back through onDataRequestFinished.
		DataManager.requestAuthorizationData(this);

		mLoadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);

    }

	@Override
	public void onPause() {
		super.onPause();

		WiFiMonitor.onPause();

	}

	@Override
    public void onResume()
    {
        super.onResume();
        WiFiMonitor.onResume();
        
        // reset login failures, if completed with success it won't matter,
        //  if logged in and booted on (e.g.) unauthorized - this is reset as well
        loginFailures = 0;
    }

	/**
	 * Used while a login request is in flight, so no entry panel can be edited until the response
	 * handler shows one again.
	 */
	protected void hideContentViews() {
		postPayLoginContentView.setVisibility(View.GONE);
		zipLoginContentView.setVisibility(View.GONE);
		postPayRegistrationContentView.setVisibility(View.GONE);
		pinLoginContentView.setVisibility(View.GONE);
	}

	/**
	 * Shows exactly one of the three account panels by priority: password for registered users,
	 * registration for unregistered postpaid users, and PIN for everyone else. The zip panel is
	 * always hidden here and is reached only from a help panel or a zip failure.
	 */
	protected void displayContentView() {
		if (userRegistered) {
			postPayLoginContentView.setVisibility(View.VISIBLE);
			zipLoginContentView.setVisibility(View.GONE);
			postPayRegistrationContentView.setVisibility(View.GONE);
			pinLoginContentView.setVisibility(View.GONE);
			mLoginButton.setText(R.string.submit);
		} else if (userPostPay) {
			postPayLoginContentView.setVisibility(View.GONE);
			zipLoginContentView.setVisibility(View.GONE);
			postPayRegistrationContentView.setVisibility(View.VISIBLE);
			pinLoginContentView.setVisibility(View.GONE);
		} else {
			postPayLoginContentView.setVisibility(View.GONE);
			zipLoginContentView.setVisibility(View.GONE);
			postPayRegistrationContentView.setVisibility(View.GONE);
			pinLoginContentView.setVisibility(View.VISIBLE);
		}
		mLoginButton.setVisibility(View.VISIBLE);
	}

	/**
	 * The visible panel decides which field counts, and the button is enabled only when
	 * mLoginEnabled is true and that field passes the Utils non-blank check. If no entry panel is
	 * visible, as on the registration panel, the button keeps its current state.
	 */
	protected void enableLoginButtonAsNecessary() {
		
		boolean enable = true;
		if (postPayLoginContentView.getVisibility() == View.VISIBLE) {
			String password = postPayPasswordEditText.getText().toString();
			enable = mLoginEnabled == true && Utils.isNotBlank(password);
			mLoginButton.setEnabled(enable);
		}

		else if (zipLoginContentView.getVisibility() == View.VISIBLE) {
			String zip = zipCodeEditText.getText().toString();
			enable = mLoginEnabled == true && Utils.isNotBlank(zip);
			mLoginButton.setEnabled(enable);
		}

		else if (pinLoginContentView.getVisibility() == View.VISIBLE) {
			String pin = regPinEntryEditText.getText().toString();;
			enable = mLoginEnabled == true && Utils.isNotBlank(pin);
			mLoginButton.setEnabled(enable);
		}

	}
	
	protected void processLoginButtonPressed() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view in the window yields the same window token, so this hides the keyboard
		// whichever panel has focus.
		imm.hideSoftInputFromWindow(postPayRegistrationContentView.getWindowToken(), 0);
		if (postPayLoginContentView.getVisibility() == View.VISIBLE) {
			mLoadingView.setLoadingState(R.string.processing, R.string.loading_timeout);
			mLoginButton.setEnabled(false);
			mLoginEnabled = false;
			// Password and PIN logins both send an empty first argument and the entered text as
			// the second; the response comes back as LOGIN_RESPONSE_DATA.
			DataManager.sendLoginRequest("",
					postPayPasswordEditText.getText().toString(), this);
			hideContentViews();
		}

		else if (zipLoginContentView.getVisibility() == View.VISIBLE) {
			// The zip code is checked on the device first. An invalid value never reaches the
			// server but still counts as a failure, so with MAX_ZIP_LOGIN_FAILURES at 3 the third
			// bad entry shows the too-many-times dialog.
			if (Utils.zipCodeValid(zipCodeEditText.getText().toString())) {
				mLoadingView.setLoadingState(R.string.processing, R.string.loading_timeout);
				mLoginButton.setEnabled(false);
				mLoginEnabled = false;
				DataManager.sendZipLoginRequest(zipCodeEditText.getText()
						.toString(), this);
				hideContentViews();
			} else {
				loginFailures++;
				if (loginFailures < MAX_ZIP_LOGIN_FAILURES) {
					dialog = PopupDialog.create(this,
							getText(R.string.login_error),
							0,
							getString(R.string.zip_login_error),
							getString(R.string.close),
							null, null, null, this, true);
					dialog.setId( OTHER_DIALOG );
				} else {
					dialog = PopupDialog.create(this,
							getText(R.string.login_error),
							0,
							getString(R.string.login_error_to_many_times),
							getString(R.string.close), null, this, null, this, true);
					dialog.setId( OTHER_DIALOG );
				}
			}
		}

		else if (postPayRegistrationContentView.getVisibility() != View.VISIBLE) {
			if (pinLoginContentView.getVisibility() == View.VISIBLE) {
				mLoadingView.setLoadingState(R.string.processing, R.string.loading_timeout);
				mLoginButton.setEnabled(false);
				mLoginEnabled = false;
				DataManager.sendLoginRequest("",
						regPinEntryEditText.getText().toString(), this);
				hideContentViews();
			}
		}

	}

	public void onClick(View v) {
		// Perform action on clicks
		if (v.getId() == R.id.login_button) {
			processLoginButtonPressed();
		} else if (v.getId() == R.id.cancel_button) {
			// Cancel behaves like Back in onKeyUp: it returns to the remembered panel if one
			// exists, and otherwise closes the screen.
			if (backPanel != null ){
			postPayLoginContentView.setVisibility(View.GONE);
			zipLoginContentView.setVisibility(View.GONE);
			postPayRegistrationContentView.setVisibility(View.GONE);
			pinLoginContentView.setVisibility(View.GONE);
			
			backPanel.setVisibility(View.VISIBLE);
			backPanel = null;

			}
			else {
			finish();
			}
		} else if ( v == postPayPasswordHelpPanel || v == pinPasswordHelpPanel) {
			if (v == postPayPasswordHelpPanel) {
				backPanel = postPayLoginContentView;
			}
			else {
				backPanel = pinLoginContentView;
			}
			postPayLoginContentView.setVisibility(View.GONE);
			zipLoginContentView.setVisibility(View.VISIBLE);
			if (userRegistered) {
				zipCodePasswordMsg2.setVisibility(View.VISIBLE);
			} else {
				zipCodePasswordMsg2.setVisibility(View.GONE);
			}
			postPayRegistrationContentView.setVisibility(View.GONE);
			pinLoginContentView.setVisibility(View.GONE);
			
		} else if ( v == prePayRegistrationPanel || v == postPayRegistrationPanel) {
			// Unlike the other launches, the target bundle is merged straight into the extras here
			// and not nested under TARGET_DATA; this activity stays open underneath.
			Intent intent = new Intent();
			if (targetActivity != null) {
				intent.putExtra("target.activity",
						targetActivity);
			}
			intent.setClass(this, RegistrationActivity.class);
			if (targetBundle != null) {
				intent.putExtras(targetBundle);
			}
			this.startActivity(intent);
		}
		
	}

	/**
	 * Called for each DataManager result; each branch only forwards the result and status to the
	 * Handler, and other request types are ignored.
	 */
	public void onDataRequestFinished(DataObject.DataObjectType requestType , DataObject data, DataException status){

		switch ( requestType ){
		case AUTHORIZATION_DATA:
			onAuthorizationRequestFinished ( (AuthorizationData)data, status );
			break;

		case LOGIN_RESPONSE_DATA:
			onSendLoginCompleted ((LoginResponseData)data, status);
			break;
			
		case ZIP_LOGIN_RESPONSE_DATA:
			onSendZipLoginCompleted ((LoginResponseData)data, status);
			break;

		default:
			break;
		}
	}
	
	private void onAuthorizationRequestFinished ( AuthorizationData data, DataException status){
		
		if ( status != null ){
			// The Handler is created with the activity, so handleMessage runs on the thread that
			// created it, and all view changes happen there whatever thread delivers this
			// callback. A non-null status always wins over the data.
			dataManagerMessageHandler.sendMessage( Message.obtain( dataManagerMessageHandler, AUTH_EXCEPTION_RECEIVED, status) );
		}
		else {
			dataManagerMessageHandler.sendMessage( Message.obtain( dataManagerMessageHandler, AUTH_DATA_RECEIVED , data));
		}
	}	
	private void onSendLoginCompleted ( LoginResponseData data, DataException status){
		// Set here, before the message is queued, so the button can be enabled again when the
		// handler updates the views.
		mLoginEnabled=true;
		if ( status != null ){
			dataManagerMessageHandler.sendMessage( Message.obtain( dataManagerMessageHandler, LOGIN_EXCEPTION_RECEIVED, status) );
		}
		else {
			dataManagerMessageHandler.sendMessage( Message.obtain( dataManagerMessageHandler, LOGIN_DATA_RECEIVED , data));
		}
	}	
	private void onSendZipLoginCompleted ( LoginResponseData data, DataException status){
		
		if ( status != null ){
			dataManagerMessageHandler.sendMessage( Message.obtain( dataManagerMessageHandler, ZIP_LOGIN_EXCEPTION_RECEIVED, status) );
		}
		else {
			dataManagerMessageHandler.sendMessage( Message.obtain( dataManagerMessageHandler, ZIP_LOGIN_DATA_RECEIVED , data));
		}

	}	
	
	
	/**
	 * An authorization failure still shows the entry panels, with the server's message in the
	 * intro text. Both flags are still false, so displayContentView picks the PIN panel.
	 */
	private void onAuthorizationRequestError ( DataException exception){
		mLoginEnabled = true;
		View tv = findViewById(R.id.page_intro);
		((TextView)tv).setText(exception.getUserMessage());
		mLoadingView.hide();
		displayContentView();
		enableLoginButtonAsNecessary();
		

	}
	
	private void onAuthorizationRequestSuccess(AuthorizationData authData) {

		// Prepaid accounts skip all entry panels; startTargetActivity uses checkPAH exactly as the
		// caller passed it and closes this screen.
		if (authData.getAccountType() == AccountTypeData.AccountType.PREPAID) {
			startTargetActivity();

		} else {
			mLoginEnabled = true;
			mLoadingView.hide();

			userRegistered = authData.getPasswordRegistered();
			userPostPay = authData.getAccountType().isAnyPostPaid();
			zipCode = authData.getZipCode();
			
			// if necessary check if there is a pah before continuing
			if (checkPAH) {
				// Non-short-circuit & evaluates both getters. The check stays on only when the
				// user is not authorized (not the PAH) on a multi-line account; it is never switched on
				// here, only cleared.
				checkPAH = (authData.getAuthorization() == AuthorizationData.UNAUTHORIZED)
						& authData.isMultiLineAccount();
			}
			
			displayContentView();
			enableLoginButtonAsNecessary();
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int before, int after) {
	}

	/**
	 * Fires for all three text fields, so every keystroke re-runs the enable check for whichever
	 * panel is visible.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int after) {
		enableLoginButtonAsNecessary();
	}

	public void afterTextChanged(Editable s) {
	}

	/**
	 * Maps a server response code to an error string, with 0 meaning success. For example, 1 gives
	 * 0, 4 gives the invalid-password text, 5 and 6 both give the lock-out text, and any unlisted
	 * code, such as 7, gives the unknown-error text.
	 */
	protected int getErrorStringForId(int responseCode){
		int strId = 0;
		switch (responseCode) {
		case 1:
			strId = 0;
			break;
		case 2:
			strId = R.string.login_error_invalid_ssn;
			break;
		case 3:
			strId = R.string.login_error_invalid_pin;
			break;
		case 4:
			strId = R.string.login_error_invalid_password;
			break;
		case 5:
		case 6:
			strId = R.string.login_error_login_lockout;
			break;
		default:
			strId = R.string.login_error_unknown;
			break;
		}
		return strId;		
	}

	/**
	 * A successful HTTP round trip can still carry a failing response code, which is passed to
	 * onSendLoginFailure as a text message. Only code 1 reaches the success branches.
	 */
	private void onSendLoginSuccess(LoginResponseData loginData) {
		int id;
		mLoginEnabled=true; 
		mLoginButton.setEnabled(true);
		mLoadingView.hide();

		id = getErrorStringForId(loginData.getResponseCode());

		if (id != 0) {
			this.onSendLoginFailure( this.getText(id), loginData );
		} else {
			// The password field's current text goes along as the temporary password, and this
			// screen closes, so no login timestamp is stored on this path.
			if (loginData.isMustChangePassword()) { // User need to change the
													// password
				Intent i = new Intent(this, PasswordResetActivity.class );
				
				if (targetBundle != null) {
					i.putExtra(LoginActivity.TARGET_DATA, targetBundle);
				}
				i.putExtra( "target.activity", targetActivity);
				i.putExtra( "com.valsaro.selfhelp.check_pah", checkPAH );
				i.putExtra("temp_password_key",
						postPayPasswordEditText.getText().toString());
				this.startActivity(i);
				this.finish();
			} else {
				// Storing the time here is what later makes isUserLoggedIn true for 15 minutes.
				MyAccountPersistence.setLastLoginTimestamp( System.currentTimeMillis() );

				startTargetActivity();
			}

		}

	}
	
	
	
	/**
	 * Handles transport or server exceptions. These do not add to loginFailures and get their own
	 * dialog id, so the dialog-button handler can tell them apart from other dialogs.
	 */
	protected void onSystemLoginFailure ( CharSequence msg ){
		mLoadingView.hide();
		displayContentView();
		enableLoginButtonAsNecessary();
        dialog = PopupDialog.create( this, getText(R.string.login_error),
                0, msg,
                getString(R.string.close),
                null, this, null, this, true);
        if ( dialog != null ){
        	dialog.setId( SYSTEM_ERROR_DIALOG );
   		 }
		
	}	
	
	protected void onSendLoginFailure ( CharSequence msg,  LoginResponseData loginData   ){
		mLoginEnabled = true;
		loginFailures++;
		
		// The result may arrive after the user has left; in that case only the counter and flag
		// change and no view is touched.
		if (isFinishing()){
			// Activity is already finished, skip
		}
		else
		{

			
			displayContentView();
			mLoginButton.setEnabled(true);
			mLoadingView.hide();

			// Example: four earlier failures plus this one make 5, so the lock-out dialog appears.
			// Its id also makes Back close the screen directly in onKeyUp.
			if (loginFailures >= MAX_FAILURES) {
				dialog = PopupDialog.create(this, getText(R.string.login_error),
						0,
						getText(R.string.login_error_to_many_times),
						getString(R.string.close), null, this, null, this, true);
				
    			dialog.setId( MAX_FAILURES_DIALOG );
			} else { // display field error / failure message
				if (userPostPay) // postpaid user? use password dialog
				{
					dialog = PopupDialog.create(this, getText(R.string.login_error),
							0,
							getString(R.string.postpay_login_error_msg),
							getString(R.string.close), null, null, null, this, true);
				} else // not postpaid - use pin dialog
				{
					dialog = PopupDialog.create(this, getText(R.string.login_error),
							0,
							getString(R.string.prepay_pin_login_error_msg),
							getString(R.string.close), null, null, null, this, true);
				}
    			dialog.setId( OTHER_DIALOG );
			}

		}
	
		
	}

	/**
	 * Uses the same code mapping as getErrorStringForId, but any non-zero result shows the same
	 * zip error and puts the zip panel back. Unlike onZipSendLoginFailure, it does not add to
	 * loginFailures.
	 */
	private void onZipSendLoginSuccess(LoginResponseData loginData) {
		int id;
		
		mLoginEnabled = true;
		mLoginButton.setEnabled(true);
		mLoadingView.hide();

		switch (loginData.getResponseCode()) {
		case 1:
			id = 0;
			break;
		case 2:
			id = R.string.login_error_invalid_ssn;
			break;
		case 3:
			id = R.string.login_error_invalid_pin;
			break;
		case 4:
			id = R.string.login_error_invalid_password;
			break;
		case 5:
		case 6:
			id = R.string.login_error_login_lockout;
			break;
		default:
			id = R.string.login_error_unknown;
			break;
		}

		if (id != 0) {
			postPayLoginContentView.setVisibility(View.GONE);
			zipLoginContentView.setVisibility(View.VISIBLE);
			postPayRegistrationContentView.setVisibility(View.GONE);
			pinLoginContentView.setVisibility(View.GONE);
			dialog = PopupDialog.create(this, getText(R.string.login_error),
					0, getText(R.string.zip_login_error),
					getString(R.string.close), null, null, null, this, true);
			dialog.setId( OTHER_DIALOG );
		} 
		else {
			MyAccountPersistence.setLastLoginTimestamp( System.currentTimeMillis() );

			startTargetActivity();

		}
	}

	/**
	 * Handles exceptions from the zip request, counted against the lower zip limit of 3; the zip
	 * panel is shown again, not the panel chosen by displayContentView.
	 */
	private void onZipSendLoginFailure( CharSequence errorMessage ) {
		
		mLoginEnabled = true; 
		loginFailures++;
		
		if (isFinishing()){
			// Activity is already finished, skip
		}
		else
		{
			postPayLoginContentView.setVisibility(View.GONE);
		zipLoginContentView.setVisibility(View.VISIBLE);
		postPayRegistrationContentView.setVisibility(View.GONE);
		pinLoginContentView.setVisibility(View.GONE);
		mLoginButton.setEnabled(true);
		mLoadingView.hide();
		if (loginFailures >= MAX_ZIP_LOGIN_FAILURES)
		{
			dialog = PopupDialog.create(this, getText(R.string.login_error),
					0,
					getText(R.string.login_error_to_many_times),
					getString(R.string.close), null, this, null, this, true);
			
			dialog.setId( OTHER_DIALOG );
		} else {
			dialog = PopupDialog.create(this, getText(R.string.zip_login_error),
					0,
					getText(R.string.zip_login_error),
					getString(R.string.close),
					null, null, null, this, true);
			dialog.setId( OTHER_DIALOG );
		}
		}
	}

	/**
	 * Runs for any button of any popup created with this activity as the button listener. It opens
	 * SelfHelp unless which equals SYSTEM_ERROR_DIALOG, and it always closes this screen.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if ( which != SYSTEM_ERROR_DIALOG ){
			Intent intent = new Intent (this, SelfHelp.class);
			this.startActivity(intent);
			
		}
		this.finish();
	}

	
	public void onDismiss(DialogInterface dialog) {
		// Clearing the reference stops onKeyUp from acting on the id of a dialog that is already
		// gone.
		this.dialog = null;
	}
	
	/**
	 * Only the Back key is handled here; other keys go to the default handling. Back closes the
	 * screen while the lock-out dialog is current, returns to backPanel when one is set, and
	 * otherwise closes the screen.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean treated = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (dialog != null && dialog.getId() == MAX_FAILURES_DIALOG) {
				finish();
				treated = true;
			} else {
				if (backPanel != null) {
					postPayLoginContentView.setVisibility(View.GONE);
					zipLoginContentView.setVisibility(View.GONE);
					postPayRegistrationContentView.setVisibility(View.GONE);
					pinLoginContentView.setVisibility(View.GONE);

					backPanel.setVisibility(View.VISIBLE);
					backPanel = null;
					treated = true;
				} else {
					finish();
					treated = true;
				}
			}
			break;
		}
		return treated ? true : super.onKeyUp(keyCode, event);
	}

	
	        /**
	         * Receives the six message codes posted by the callbacks and calls the matching
	         * handler. Messages that arrive after finish() has been called are dropped, so a late
	         * response cannot reopen panels or dialogs on a closing screen.
	         */
	        private final Handler dataManagerMessageHandler = new Handler() { 
			    public void handleMessage(Message msg) {
			    	if ( ! isFinishing()) {
			    		switch (msg.what) {
						case AUTH_DATA_RECEIVED:
							onAuthorizationRequestSuccess((AuthorizationData) msg.obj);
							break;
						case AUTH_EXCEPTION_RECEIVED:
							onAuthorizationRequestError((DataException)msg.obj);
							break;
						case LOGIN_DATA_RECEIVED:
							onSendLoginSuccess((LoginResponseData) msg.obj);
							break;
						case LOGIN_EXCEPTION_RECEIVED:
							onSystemLoginFailure(((DataException)msg.obj).getUserMessage());
							break;
						case ZIP_LOGIN_DATA_RECEIVED:
							onZipSendLoginSuccess((LoginResponseData) msg.obj);
							break;
						case ZIP_LOGIN_EXCEPTION_RECEIVED:
							onZipSendLoginFailure(((DataException)msg.obj).getUserMessage());
							break;
						default:
							break;
			    		}
			    	}
			    }
			 };			
 }
