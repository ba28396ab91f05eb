/*
 * Shows a call-assist screen: tappable entries leading to account, payment, device and help
 * screens or a phone call, plus a summary of the account's billing state. onCreate builds the
 * entries, creates a main-thread Handler and starts a billing request. The DataManager callback
 * posts either the result or the error text to that handler, which hides the loading view and
 * writes text according to the account type. On each resume, a support entry is shown when uptime
 * exceeds a stored reboot period; otherwise the entry's views are handed to GetBatteryDetails.
 * Government postpaid accounts skip the request and show a fixed message.
 */
package com.valsaro.selfhelp.callassist;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.model.AccountTypeData;
import com.valsaro.selfhelp.data.model.BillingData;
import com.valsaro.selfhelp.help.GetBatteryDetails;
import com.valsaro.selfhelp.help.HelpActivity;
import com.valsaro.selfhelp.myaccount.AccountActivity;
import com.valsaro.selfhelp.myaccount.BillingActivity;
import com.valsaro.selfhelp.mydevice.personalize.MyDevicePersonalizeActivity;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.ViewUtils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.control.LoadingView;

/**
 * Acts as its own data callback and click listener; the constants 1000 to 1004 become the view ids
 * of the list entries.
 */
public class CallAssistActivity extends Activity implements DataRequest.DataRequestCallback, View.OnClickListener {
	/**
	 * Message codes used between the data callback and the handler.
	 */
	private static final int DATA_RECEIVED = 1;
	private static final int DATA_EXCEPTION_RECEIVED = 2;

	private static final int MY_ACCOUNT = 1000;
	private static final int PAY_NOW = 1001;
	private static final int MY_DEVICE = 1002;
	private static final int CUSTOMER_CARE = 1003;
	private static final int SUPPORT_ALERT = 1004;
	
	private Handler handler;
	private LoadingView mLoadingView;
	private LinearLayout supportLinearLayout;

	private View supportDivider;
	private View mContentView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.callassist_activity);

		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		supportDivider = findViewById(R.id.support_alert_divider);
		mContentView = findViewById(R.id.content);
		
		// Created on the main thread, so handleMessage can touch views; it must exist before
		// requestData because the callbacks post to it.
		handler = new Handler() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see android.os.Handler#handleMessage(android.os.Message)
			 */
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DATA_RECEIVED) {
					onDataReceived((DataObject) msg.obj);
				} else if (msg.what == DATA_EXCEPTION_RECEIVED) {
					onExceptionReceived((CharSequence) msg.obj);
				}
			}
		};

		// setupButtons must run before requestData and before onResume, because
		// showSupportAlertPanel uses the supportLinearLayout it assigns.
		setupButtons();
		requestData();
	}

	@Override
	public void onPause() {
		super.onPause();
		WiFiMonitor.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		WiFiMonitor.onResume();
		
		// Rechecked on every resume, so the support entry can appear when the activity returns to
		// the foreground.
		showSupportAlertPanel();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Example: with a suggested period of 604800000 ms (seven days) and eight days of uptime, the
	 * entry and its divider become visible. With one day of uptime, both views go to
	 * GetBatteryDetails.execute and this method leaves their visibility as it is.
	 */
	private void showSupportAlertPanel()
	{		
		final long suggestedTimeBetweenReboots = MyAccountPersistence.getSuggestedRebootPeriod();
		
		// returns the elapsed time since boot IN MILLISECS, including sleep
		final long timeSinceReboot = SystemClock.elapsedRealtime();
		
		// The display logic is defined as follows:
		// IF the REBOOT rule returns TRUE, then SHOW panel WITHOUT calling battery check
		if (timeSinceReboot > suggestedTimeBetweenReboots) {
			supportLinearLayout.setVisibility(View.VISIBLE);
			supportDivider.setVisibility(View.VISIBLE);
		} else { //IF the REBOOT rule returns FALSE, then call battery check
			GetBatteryDetails callBatteryApp = new GetBatteryDetails();
			View[] supportObjects = new View[] {supportLinearLayout, supportDivider};
			callBatteryApp.execute(supportObjects);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		boolean handled = false;
		// Back closes the activity and consumes the key; all other keys go to the default
		// handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			handled = true;
		}
		
		if(!handled){
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}

	// request the Billing data
	private void requestData() {
		// The account type comes from persisted data. Government accounts therefore get their
		// fixed message with no network request, and the loading view is hidden at once.
		AccountTypeData.AccountType mAccountType = MyAccountPersistence.getAccountType();
		
		if (mAccountType == AccountTypeData.AccountType.POSTPAID_BUSINESS_GOVERNMENT) {
			mLoadingView.hide();
			TextView contentView = (TextView) findViewById(R.id.ca_content);
			contentView.setText(R.string.bill_govt_msg);
			setAsOfTime(null);
		} else {
			// request the billing data
			findViewById(R.id.sub_content).setVisibility(View.GONE);
			
			mLoadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);
			// The result comes back through onDataRequestFinished.
			DataManager.requestBillingActivityData(this);
			
		}
	}

	private void setupButtons() {
		LinearLayout myaccountview = (LinearLayout) mContentView.findViewById(R.id.ca_myaccount);
		populateListItem(myaccountview, R.string.callassis_myaccount, R.string.callassis_myaccount_descr, MY_ACCOUNT);

		supportLinearLayout = (LinearLayout) mContentView.findViewById(R.id.support_alert);
		populateListItem(supportLinearLayout, R.string.support_alert_title,R.string.support_alert_description, SUPPORT_ALERT);
		// The support entry starts hidden; only showSupportAlertPanel makes it visible.
		supportLinearLayout.setVisibility(View.GONE);
		supportDivider.setVisibility(View.GONE);
		
		LinearLayout payview = (LinearLayout) mContentView.findViewById(R.id.ca_paynow);
		populateListItem(payview, R.string.callassist_paynow, R.string.callassist_paynow_descr, PAY_NOW);

		LinearLayout mydeviceview = (LinearLayout) mContentView.findViewById(R.id.ca_mydevice);
		populateListItem(mydeviceview, R.string.callassist_mydevice, R.string.callassist_mydevice_descr, MY_DEVICE);

		LinearLayout customercareview = (LinearLayout) mContentView.findViewById(R.id.ca_customercare);
		populateListItem(customercareview, R.string.callassist_customercare, R.string.callassist_customercare_descr, CUSTOMER_CARE);
	}

	/**
	 * Each entry's id is replaced with one of the action constants so onClick can switch on
	 * getId(); after this the entry can no longer be found by its layout id.
	 */
	private void populateListItem(LinearLayout view, int restitle, int resdescr, int id) {
		TextView toptext = (TextView) view.findViewById(R.id.caption_text);
		toptext.setText(restitle);

		TextView bottomtext = (TextView) view.findViewById(R.id.description_text);
		bottomtext.setText(resdescr);

		view.setOnClickListener(this);
		view.setId(id);
	}

	
	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case MY_ACCOUNT:
			Intent myAccountIntent = new Intent(CallAssistActivity.this, AccountActivity.class);
			startActivity(myAccountIntent);
			break;

		case PAY_NOW:
			Intent paynowintent = new Intent(CallAssistActivity.this, BillingActivity.class);
			startActivity(paynowintent);
			break;

		case MY_DEVICE:
			Intent mydeviceintent = new Intent(CallAssistActivity.this, MyDevicePersonalizeActivity.class);
			startActivity(mydeviceintent);
			break;

		case CUSTOMER_CARE:
			// ACTION_CALL dials directly without showing the dialer and needs the call-phone
			// permission; the new-task flag starts the call outside this task.
			Uri uri = Uri.fromParts( "tel", "5550100123", null );
			Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(callIntent);
			finish();
			break;
		case SUPPORT_ALERT:
		{
			Intent supportIntent = new Intent(CallAssistActivity.this, HelpActivity.class);
	    	startActivity(supportIntent);
	    	finish();
	    	break;
		}
		}
		// Every click, whether or not its id matched a case, ends this activity here.
		finish();
	}

	private void handleDataReceived(DataObject data) {
		handler.sendMessage(Message.obtain(handler, DATA_RECEIVED, data));
	}

	@Override
	public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, DataException exception) {
		// An exception takes precedence over any data. Both paths only post a message, so view
		// work happens on the handler's thread.
		if (exception != null) {
			handleDataError(exception);
		} else {
			handleDataReceived(data);
		}
	}

	/**
	 * The loading view is hidden and content shown before the type check. Data that is not
	 * BillingData, or has another account type, leaves the content text unchanged.
	 */
	private void onDataReceived(DataObject data) {
		mLoadingView.hide();
		mContentView.setVisibility(View.VISIBLE);

		findViewById(R.id.sub_content).setVisibility(View.VISIBLE);
		if(data instanceof BillingData) 
		{
			BillingData billingData = (BillingData) data;
			AccountTypeData.AccountType mAccountType = billingData.getAccountType();

			// The type reported in the billing data is checked again, separately from the
			// persisted type used in requestData.
			if (mAccountType == AccountTypeData.AccountType.POSTPAID_BUSINESS_GOVERNMENT) {
				
				TextView contentView = (TextView) findViewById(R.id.ca_content);
				contentView.setText(R.string.bill_govt_msg);
				setAsOfTime(null);
				
			} else if (mAccountType == AccountTypeData.AccountType.POSTPAID) {
				showPostPaidData((BillingData) data);
			} else if (mAccountType == AccountTypeData.AccountType.FLEXPAY) {
				showFlexpayData((BillingData) data);
			} else if (mAccountType == AccountTypeData.AccountType.PREPAID) {
				showPrepaidData((BillingData) data);
			}
		}
	}

	private void showPrepaidData(BillingData data) {
		SpannableStringBuilder text = new SpannableStringBuilder();
		setAsOfTime(data.getAsOfTime());

		if(data.getCurrentBalance() != null) {
			text.append(getString(R.string.prepaid_billing_balance));
			text.append(' ').append(getString(R.string.currency_symbol));
			text.append(data.getCurrentBalance());
		}

		TextView contentView = (TextView) findViewById(R.id.ca_content);
		contentView.setText(text);
	}

	private void showFlexpayData(BillingData data) {
		SpannableStringBuilder text = new SpannableStringBuilder();
		setAsOfTime(data.getAsOfTime());
		

		
		// With a balance due, the text is a newline, the continue-service text, then either the
		// through-date or a comma, the amount to pay, an optional by-date and a closing period.
		// Without a balance it is a single no-payment text. The flex balance line is appended in
		// both cases.
		if ( data.getHasBalance() ) {
			text.append('\n');
			text.append(getString(R.string.bill_continue_service));

			if ( Utils.isNotBlank(data.getFlexpayNextBillCycleEndDate())) {
				// No space is added between the through text and the date.
				text.append(' ').append(getString(R.string.bill_through)).append(data.getFlexpayNextBillCycleEndDate());
			} else {
				text.append(',');
			}
			
			text.append(' ').append(getString(R.string.bill_please_pay));
			text.append(' ').append(getString(R.string.currency_symbol))
				.append(Utils.checkForCents(data.getCurrentBalance()));
			
			if ( Utils.isNotBlank(data.getPaymentDueDate())) {
				text.append(' ').append(getString(R.string.bill_by)).append(' ').append(data.getPaymentDueDate());
			}
			
			text.append('.');
		} else {
			text.append(getString(R.string.no_payment_due));
		}
		
		text.append('\n').append(getString(R.string.flex_acct_balance)).append(' ')
			.append(getString(R.string.currency_symbol)+Utils.checkForCents(data.getFlexpayRefillBalance()));

		TextView contentView = (TextView) findViewById(R.id.ca_content);
		contentView.setText(text);
	}

	private void showPostPaidData(BillingData data) {
		SpannableStringBuilder text = new SpannableStringBuilder();
		setAsOfTime(data.getAsOfTime());

		String currentBalance = data.getCurrentBalance();
		int magenta = getResources().getColor(R.color.highlight_magenta);
		// The current balance is shown larger and in magenta; a due-date line follows only when
		// there is a balance and a due date.
		if(currentBalance != null) {
			ViewUtils.appendStyledText(text,getString(R.string.bill_current_balance) + " " + getString(R.string.currency_symbol) + Utils.checkForCents(currentBalance), 
					new ForegroundColorSpan(magenta), new RelativeSizeSpan(1.3f));
			text.append('\n');

			if(data.getHasBalance()) {
				String paymentDueDate = data.getPaymentDueDate();
				if(paymentDueDate != null) {
					String paymentDueText = getString(R.string.bill_due_on);
					text.append(paymentDueText);
					text.append(' ').append(data.getPaymentDueDate());
					text.append('\n');
				}
			}
		}
		// The cycle start line is always appended, even when no current balance was reported.
		text.append(getString(R.string.new_bill_cycle_start_date));
		text.append(' ').append(data.getMinutesStartDate());
		if (data.getHasPastDueAmount()) {
			String pastdueamount = "\n" + getString(R.string.bill_past_due) + " " + getString(R.string.currency_symbol) + Utils.checkForCents(data.getPastDueAmount());
			ViewUtils.appendColoredText(text,pastdueamount, magenta);
		}
		String lastPay = data.getLastPaymentReceived();
		if (Utils.isNotEmpty(lastPay)) {
			lastPay = Utils.checkForCents(lastPay);
			// A last payment that normalizes to 0.00 is left out.
			if (!lastPay.equals("0.00")) {
				text.append('\n');
				text.append(getString(R.string.bill_last_payment_rcvd));
				text.append(' ').append(getString(R.string.currency_symbol));
				text.append(Utils.checkForCents(lastPay));
			}
		}
		
		

		TextView contentView = (TextView) findViewById(R.id.ca_content);
		contentView.setText(text);
	}

	private void onExceptionReceived(CharSequence errorText) {
		mLoadingView.hide();
		mContentView.setVisibility(View.VISIBLE);

		// An empty string clears any as-of line left from an earlier result.
		setAsOfTime("");

		TextView contentView = (TextView) findViewById(R.id.ca_content);
		contentView.setText(errorText);
		
		LinearLayout lll = (LinearLayout)findViewById(R.id.sub_content);
		lll.setVisibility(View.VISIBLE);
	}

	private void handleDataError(DataException exception) {
		// Only the user-facing message is posted, not the exception itself.
		CharSequence errorText = exception.getUserMessage();
		handler.sendMessage(Message.obtain(handler, DATA_EXCEPTION_RECEIVED, errorText));

	}

	private void setAsOfTime(String asOfTime) {
		TextView textView = (TextView) findViewById(R.id.as_of);
		// Null, empty or blank values clear the line instead of showing the label alone.
		if (Utils.isNotBlank(asOfTime)) {
			textView.setText(getString(R.string.account_as_of) + " " + asOfTime);
		} else {
			textView.setText("");
		}
	}

}
