/*
 * Submits a stored-card payment when the screen is first created, then shows either a receipt or
 * an error. onCreate reads the card name, alias number, method code and amount from the intent
 * extras and hides the content behind a processing spinner. It then calls
 * DataManager.sendMakePayment with this activity as the callback. onDataRequestFinished turns the
 * outcome into a Handler message, and handleMessage passes it to displayPaymentConfirmation or
 * displayErrorState. displayErrorState may set mUserEntryError, which both the done button and the
 * Back key read to choose their exit.
 */
package com.valsaro.selfhelp.myaccount.storedpayment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.MakePaymentResponseData;
import com.valsaro.selfhelp.myaccount.payment.PaymentUtils;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.BaseActivity;
import com.valsaro.selfhelp.view.control.LoadingView;

public class StoredPayConfirmationActivity extends Activity implements DataRequest.DataRequestCallback {

	private Button donebutton;
	private LoadingView mLoadingView;
	private String mCardName;
	private String mCardAliasNumber;
	private int mPaymentMethod;
	private String mAmountDue;

	/**
	 * Only displayErrorState sets this, when PaymentUtils classifies the error as
	 * unable-to-process. Done and Back then just finish, returning to the previous screen, instead
	 * of also opening the billing tab.
	 */
	private boolean mUserEntryError = false;

	private static final int MAKE_PAYMENT_RESPONSE_DATA = 1;
	private static final int MAKE_PAYMENT_ERROR = 2;

	/**
	 * Runs the display methods on the thread this Handler was bound to when the activity was
	 * built, whichever thread invokes the callback. msg.obj is a MakePaymentResponseData for code
	 * 1 and a CharSequence for code 2.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MAKE_PAYMENT_RESPONSE_DATA:
				displayPaymentConfirmation((MakePaymentResponseData)msg.obj);
				break;
			case MAKE_PAYMENT_ERROR:
				displayErrorState((CharSequence)msg.obj);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.storedpay_confirmation_activity);
		donebutton = (Button) findViewById(R.id.done_btn);

		Bundle extras = getIntent().getExtras();

		// Without extras none of the payment fields exist, so the screen closes before any request
		// is sent.
		if (extras == null) {
			finish();
			return;
		}

		mCardName = extras.getString("com.valsaro.selfhelp.Name");
		mCardAliasNumber = extras.getString("com.valsaro.selfhelp.AccountNumber");
		mPaymentMethod = extras.getInt("com.valsaro.selfhelp.PaymentMethod");
		mAmountDue = extras.getString("com.valsaro.selfhelp.Amount");
		// Content and navbar stay hidden until a result arrives; meanwhile only the loading view
		// shows.
		findViewById(R.id.content).setVisibility(View.GONE);
		findViewById(R.id.navbar).setVisibility(View.GONE);
		WiFiMonitor.onResume();

		// done button functionality
		donebutton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(mUserEntryError) {	// back to entry of payment information
					finish();
				} else {
					BaseActivity.showTab(StoredPayConfirmationActivity.this, "com.valsaro.intent.action.billing");
					finish();
				}
			}
		});

		// Codes 101, 102 and 104 map to CCP, ECP and FLEX; any other code leaves the string empty,
		// and it is sent that way.
		String paymentMethod = "";
		switch (mPaymentMethod) {
		case 101:
			paymentMethod = "CCP";
			break;
		case 102:
			paymentMethod = "ECP";
			break;
		case 104:
			paymentMethod = "FLEX";
			break;
		default:
			break;
		}

		// The payment is sent only on a fresh create. When the activity is recreated with saved
		// state, skipping this keeps the same payment from being submitted twice.
		if (icicle == null) {
			DataManager.sendMakePayment(mAmountDue, mCardAliasNumber, paymentMethod, this);
		}
		mLoadingView = (LoadingView)findViewById(R.id.loading_view);
		mLoadingView.setLoadingState(R.string.processing);
	}

	@Override
	public void onPause(){
		super.onPause();
		WiFiMonitor.onPause();
	}

	@Override
	public void onResume(){
		super.onResume();
		WiFiMonitor.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;

		// Back mirrors the done button so both exits honour mUserEntryError; returning true
		// suppresses the default Back handling.
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(mUserEntryError) { // back to entry of payment information
				finish();
			} else {
				BaseActivity.showTab(this, "com.valsaro.intent.action.billing");
				finish();
			}
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}

		return handled;
	}

	/**
	 * Convenience method to get string resource.
	 *
	 * @param stringId The id of the string resource
	 * @return The string
	 */
	private String getStringResource(int stringId) {
		return getString(stringId);
	}

	private void displayPaymentConfirmation(MakePaymentResponseData responseData) {
		mLoadingView.hide();
		findViewById(R.id.content).setVisibility(View.VISIBLE);
		findViewById(R.id.navbar).setVisibility(View.VISIBLE);

		//adding metrics
		if (mPaymentMethod == 104) {
			Metrics.addTransactionMetric("XFF", "", "success", "");
		} else {
			Metrics.addTransactionMetric("STP", "", "success", "");
		}

		// After a successful payment, the cached bill summary and payment history are dropped so
		// later screens load fresh data.
		DataManager.clearCache(DataObject.DataObjectType.BILL_SUMMARY_DATA);
		DataManager.clearCache(DataObject.DataObjectType.PAYMENT_HISTORY_DATA);

		TextView acctNumber = (TextView) findViewById(R.id.acct);
		TextView transactionDate = (TextView) findViewById(R.id.transaction_date);
		TextView authorizationNumber = (TextView) findViewById(R.id.authorization);
		TextView transactionType = (TextView) findViewById(R.id.transaction_type);
		TextView paymentAmount = (TextView) findViewById(R.id.payment_amount);
		TextView paymentmethod = (TextView) findViewById(R.id.payment_method);

		// One builder is reused for every field: the field's layout text is the label, a space and
		// the value are appended, and the result replaces the text. Calling sb.clear() before each
		// later field keeps earlier text out.
		SpannableStringBuilder sb = new SpannableStringBuilder();

		// BAN number
		String accountNumber = responseData.getPaymentInfo().getBanNumber();
		// A blank BAN hides its row rather than showing a bare label.
		if (Utils.isNotBlank(accountNumber)) {
			sb.append(acctNumber.getText()).append(' ').append(accountNumber);
			acctNumber.setText(sb);
		} else {
			acctNumber.setVisibility(View.GONE);
		}

		// Transaction date
		sb.clear();
		sb.append(transactionDate.getText()).append(' ').append(Utils.getCurrentDate());
		transactionDate.setText(sb);

		// Authorization number
		if (Utils.isNotBlank(responseData.getAuthorizationNum())) {
			sb.clear();
			sb.append(authorizationNumber.getText()).append(' ').append(responseData.getAuthorizationNum());
			authorizationNumber.setText(sb);
		} else {
			authorizationNumber.setVisibility(View.GONE);
		}

		// Payment type // Payment method
		if (mPaymentMethod == 104) {
			sb.clear();
			sb.append(transactionType.getText()).append(' ').append(getStringResource(R.string.payment_confirmation_transaction_type_transfer));
			transactionType.setText(sb);
			sb.clear();
			sb.append(paymentmethod.getText()).append(' ').append(getStringResource(R.string.payment_confirmation_payment_method_flexaccount));
			paymentmethod.setText(sb);
		} else {
			sb.clear();
			sb.append(transactionType.getText()).append(' ').append(getStringResource(R.string.payment_confirmation_transaction_type_payment));
			transactionType.setText(sb);
			sb.clear();
			// Shows the card name and only the last four alias characters; for example, name Visa
			// and alias 9876543210 give the label plus " Visa *3210".
			sb.append(paymentmethod.getText()).append(' ').append(mCardName).append(' ').append("*").append(Utils.getLastnCharacters(mCardAliasNumber, 4));
			paymentmethod.setText(sb);
		}

		// Payment amount
		sb.clear();
		sb.append(paymentAmount.getText()).append(' ').append("$").append(mAmountDue);
		paymentAmount.setText(sb);
	}

	private void displayErrorState(CharSequence errorMsg) {

		findViewById(R.id.content).setVisibility(View.GONE);
		findViewById(R.id.navbar).setVisibility(View.VISIBLE);
		String errorMessage = PaymentUtils.makePaymentErrorText(errorMsg.toString());

		// Only errors that PaymentUtils treats as unable-to-process relabel the done button to
		// Back and route both exits to the previous screen.
		if(PaymentUtils.isUnableToProcessPayment(errorMsg.toString())) {
			mUserEntryError = true;
			Button b = (Button)findViewById(R.id.done_btn);
			b.setText(R.string.back);
		}

		//adding metrics
		if (mPaymentMethod == 104) {
			// Metric code XFF is used for method 104 and STP for every other method, with the
			// formatted error text attached.
			Metrics.addTransactionMetric("XFF", "", "error", errorMessage);
		} else {
			Metrics.addTransactionMetric("STP", "", "error", errorMessage);
		}

		mLoadingView.setErrorState(errorMessage);
	}

	@Override
	public void onDataRequestFinished(DataObject.DataObjectType requestType, DataObject data,
			DataException exception) {

		// An exception forwards only its user message, and a response that reports failure
		// forwards its own error message, so displayErrorState always receives text.
		if(exception != null) {
			mHandler.sendMessage(Message.obtain(mHandler, MAKE_PAYMENT_ERROR, exception.getUserMessage()));
		} else {
			MakePaymentResponseData responseData = (MakePaymentResponseData) data;

			if(responseData.isSuccessfull()) {
				mHandler.sendMessage(Message.obtain(mHandler, MAKE_PAYMENT_RESPONSE_DATA, responseData));
			} else {
				mHandler.sendMessage(Message.obtain(mHandler, MAKE_PAYMENT_ERROR, responseData.getErrorMessage()));
			}
		}
	}
}
