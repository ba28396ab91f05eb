/*
 * Loads the account's paperless billing status, then lets the user register or update paperless
 * billing with an email address and a text reminder choice. Each onResume requests the status. The
 * data layer calls onDataRequestFinished, which routes by request type and posts to mHandler; the
 * handler either fills the form, shows an error or finishes the set call. Submit checks the email
 * and the acknowledgement, then sends the set request with a status word taken from activityType.
 * On success it opens the done screen. activityType is set only from a status reply.
 */
package com.valsaro.selfhelp.myaccount.paperless;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.PaperlessStatusData;
import com.valsaro.selfhelp.data.model.SetPaperlessResponseData;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.control.LoadingView;
import com.valsaro.selfhelp.view.control.PopupDialog;

/**
 * It displays a list of option to enter information to set up a paperless billing.
 * A paperless billing will be registered.
 */
public class PaperlessBillingSignUpActivity extends Activity implements DataRequest.DataRequestCallback {
	/**
	 * Message codes posted by the data callbacks; both error codes share one handler branch.
	 */
	private static final int GET_PAPERLESS_BILLING_RECEIVED_DATA = 1;
	private static final int GET_PAPERLESS_BILLING_ERROR = 2;
	private static final int SET_PAPERLESS_BILLING_RECEIVED_DATA = 3;
	private static final int SET_PAPERLESS_BILLING_ERROR = 4;
	private TextView header, acknowledge;
	// Paperless Billing Details
	private int activityType;
	private String email;
	// UI components
	private EditText editemailaddress;
	private CheckBox sendtext;
	private TextView termsconditions;
	private CheckBox acknowledgeCheckbox;
	private LoadingView mLoadingView;
	private LinearLayout paperlessLayout;
	private LinearLayout navbarRegularLayout;
	private LinearLayout navbarErrorLayout;
	/**
	 * Created on the main thread while the activity is built, so each branch can change views
	 * directly.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_PAPERLESS_BILLING_ERROR:
			case SET_PAPERLESS_BILLING_ERROR:
				displayPaperlessBillingErrorState((DataException) msg.obj);
				break;
			case GET_PAPERLESS_BILLING_RECEIVED_DATA:
				PaperlessStatusData statusData = (PaperlessStatusData) msg.obj;
				displayPaperlessBillingDetails(statusData);
				break;
			case SET_PAPERLESS_BILLING_RECEIVED_DATA:
				SetPaperlessResponseData setPaperlessRespnseData = (SetPaperlessResponseData) msg.obj;
				completePaperlessBillingProcess(setPaperlessRespnseData);
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.paperless_billing_signup_activity);

		header = (TextView) findViewById(R.id.signup_header);
		editemailaddress = (EditText) findViewById(R.id.email_address);
		sendtext = (CheckBox) findViewById(R.id.send_textmessage);
		termsconditions = (TextView) findViewById(R.id.terms_conditions);
		acknowledge = (TextView) findViewById(R.id.acknowledge_tv);
		acknowledgeCheckbox = (CheckBox) findViewById(R.id.acknowledge_cbox);
		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		paperlessLayout =(LinearLayout) findViewById(R.id.paperless_ll);
		navbarRegularLayout = (LinearLayout) findViewById(R.id.navbar);
		navbarErrorLayout = (LinearLayout) findViewById(R.id.navbar_error);

		Button cancelbutton = (Button) findViewById(R.id.cancel_btn);
		Button submitbutton = (Button) findViewById(R.id.submit_btn);
		Button doneButton = (Button) findViewById(R.id.done_btn);
		
		// The loading view shows until the status reply arrives; for that reason the form and both
		// nav bars are hidden at the end of onCreate.
		mLoadingView.setLoadingState(R.string.processing, R.string.loading_timeout);
		setButtonListener(cancelbutton);
		setButtonListener(doneButton);
		
		submitbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				boolean isValidEmail = Utils.isEmailValid(editemailaddress.getText().toString().trim());
				// The email is checked first, so an invalid address shows the format popup
				// whatever the checkbox state. A valid address with the box unchecked shows the
				// terms popup.
				if ((isValidEmail) && (acknowledgeCheckbox.isChecked())) {
					processPaperlessBilling();
				} else if (!isValidEmail) {
					CharSequence title = getApplication().getText(R.string.pb_email_address);
					CharSequence message = getApplication().getText(R.string.pb_email_valid_format);
					displayPopupDialog(title, message);
				} else if ((isValidEmail) && (!acknowledgeCheckbox.isChecked())) {
					CharSequence title = getApplication().getText(R.string.terms_and_conditions);
					CharSequence message = getApplication().getText(R.string.you_must_accept_tc_to_proceed);
					displayPopupDialog(title, message);
				}
			}
		});
		
		paperlessLayout.setVisibility(View.GONE);
		navbarRegularLayout.setVisibility(View.GONE);
		navbarErrorLayout.setVisibility(View.GONE);
	}
	
	private void setButtonListener(Button button){
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		WiFiMonitor.onResume();
		// Runs on every resume, so returning to the screen reloads the status and refills the
		// email and reminder fields, possibly replacing unsent edits.
		DataManager.requestPaperlessStatusData(this);
	}
	
    @SuppressWarnings("deprecation")
	protected void displayPopupDialog(CharSequence title, CharSequence msg) {
    	PopupDialog.create(this, title, R.drawable.icon_info, msg, getBaseContext().getString(R.string.ok), null, null, null, null, true);
    }
	
	public void processPaperlessBilling() {
		email = editemailaddress.getText().toString().trim();
		String textReminder;
		
		// The reminder choice is sent as the string "true" or "false".
		if (sendtext.isChecked() == true) {
			textReminder = "true";
		} else {
			textReminder = "false";
		}
		
		paperlessLayout.setVisibility(View.GONE);
		navbarRegularLayout.setVisibility(View.GONE);
		
		// activityType 0, 1 or 2 gives "register", "update" or "pending"; any other value gives
		// null.
		String activityStatusType = getPaperlessBillingsStatus();
		DataManager.sendSetPaperlessStatus(activityStatusType, textReminder, email, PaperlessBillingSignUpActivity.this);
			
		mLoadingView.setLoadingState(R.string.processing, R.string.loading_timeout);
	}
	
	private String getPaperlessBillingsStatus(){
		
		String activityTypeText = null;
		switch (activityType) {
		case 0:// register
			activityTypeText = "register";
			break;
		case 1: // update
			activityTypeText = "update";
			break;
		case 2://showPending,
			activityTypeText = "pending";
			break;
		}
		
		return activityTypeText;
	}
	
	protected void displayPaperlessBillingErrorState(DataException exception) {
		paperlessLayout.setVisibility(View.GONE);
		navbarRegularLayout.setVisibility(View.GONE);
		navbarErrorLayout.setVisibility(View.VISIBLE);
		mLoadingView.setErrorState(exception.getUserMessage());
	}
	
	protected void completePaperlessBillingProcess(SetPaperlessResponseData setPaperlessRespnseData) {
		// Only a successful reply clears the bill summary cache and moves on. Otherwise the form
		// hides and the loading view shows the server-unavailable text with the error nav bar.
		if (setPaperlessRespnseData.isSuccess() == true) {
			DataManager.clearCache(DataObject.DataObjectType.BILL_SUMMARY_DATA);
			gotoPaperlessBillingDoneActivity();
		} else {
			paperlessLayout.setVisibility(View.GONE);
			navbarRegularLayout.setVisibility(View.GONE);
			navbarErrorLayout.setVisibility(View.VISIBLE);
			mLoadingView.setErrorState(getResources().getText(R.string.server_unavailable));
		}
	}
	
	/**
	 * Called both after a successful set and straight from a pending status reply. In the pending
	 * case the form was never filled from the reply, so the address is whatever the field holds
	 * then.
	 */
	private void gotoPaperlessBillingDoneActivity() {
		Intent intent = new Intent(this, PaperlessBillingDoneActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("EMAILADDRESS", editemailaddress.getText().toString().trim());

		// Message id by status: 0 gives the setup text, 2 the pending note, 1 the change note. Any
		// other status keeps 0, which the done screen treats as no instructions.
		int messageStringID = 0;
		if (activityType == 0) {
			messageStringID = R.string.pb_complete_paperless_setup;
		} else if (activityType == 2) {
			messageStringID = R.string.pb_pending_note;
		} else if (activityType == 1) {
			messageStringID = R.string.pb_change_note;
		}

		bundle.putInt("MESSAGESTRING", messageStringID);
		bundle.putInt("PBSTATUS", activityType);
		intent.putExtras(bundle);
		startActivity(intent);
		// Finishing here means going back from the done screen does not return to this form.
		finish();
	}
	
	@Override
	public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, DataException error) {
		// Other request types are ignored.
		switch (request) {
		case GET_PAPERLESS_STATUS_DATA:
			onPaperlessStatusRequestFinished((PaperlessStatusData) data, error);
			break;
		case SET_PAPERLESS_RESPONSE_DATA:
			onSetPaperlessStatusCompleted((SetPaperlessResponseData) data, error);
			break;

		}
		
	}
	
	private void onSetPaperlessStatusCompleted(SetPaperlessResponseData data, DataException error) {
		if (error != null) {
			// Only the set call is logged, under "PPB", for both error and success; the status
			// request records no metric.
			Metrics.addTransactionMetric("PPB", "", "error", error.getErrorText());
			mHandler.sendMessage(Message.obtain(mHandler, SET_PAPERLESS_BILLING_ERROR, error));
		} else {
			Metrics.addTransactionMetric("PPB", "", "success", "");
			mHandler.sendMessage(Message.obtain(mHandler, SET_PAPERLESS_BILLING_RECEIVED_DATA, data));
		}
	}
	
	protected void displayPaperlessBillingDetails(PaperlessStatusData status){
		// Stored before branching, because submit and the done screen both read it later.
		activityType = status.getPbStatus();
		
		// A pending status skips the form entirely; the done screen then hides the email line for
		// status 2.
		if (activityType == 2) {
			gotoPaperlessBillingDoneActivity();
		} else {
			paperlessLayout.setVisibility(View.VISIBLE);
			navbarRegularLayout.setVisibility(View.VISIBLE);
			navbarErrorLayout.setVisibility(View.GONE);
			mLoadingView.hide();
			
			if (activityType == 0) {
				header.setText(R.string.pb_billing_signup);
			} else if (activityType == 1) {
				header.setText(R.string.pb_manage_billing);
				termsconditions.setText(R.string.pb_active_note);
				acknowledge.setVisibility(View.GONE);
				// In update mode the acknowledgement is pre-checked and hidden, so the submit
				// check depends on the email alone.
				acknowledgeCheckbox.setChecked(true);
				acknowledgeCheckbox.setVisibility(View.GONE);
			}
			
			if (status.getEmail() != null) {
				editemailaddress.setText(status.getEmail());
			}
			
			if (status.isTextReminderEnabled()) {
				sendtext.setChecked(true);
			} else {
				sendtext.setChecked(false);
			}
		}
	}
	
	private void onPaperlessStatusRequestFinished(PaperlessStatusData data, DataException error){
		if (error != null) {
			mHandler.sendMessage(Message.obtain(mHandler, GET_PAPERLESS_BILLING_ERROR, error));
		} else {		
			mHandler.sendMessage(Message.obtain(mHandler, GET_PAPERLESS_BILLING_RECEIVED_DATA, data));
		}
	}
}
