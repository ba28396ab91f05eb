/*
 * Submits a manual payment as soon as the screen opens, then shows either a receipt or an error.
 * The payment details arrive as intent extras, and onCreate sends the request whose server type
 * code matches the payment method. Results come back through onDataRequestFinished and are posted
 * to mHandler, so each view change happens in handleMessage. After a successful payment with
 * mSavePaymentAsStored set, a second request saves the method, and the receipt is shown whether
 * that save succeeds or fails. mUserEntryError and mMakePaymentResponseData, set from those
 * results, decide where the Done button and the back key lead.
 */
package com.valsaro.selfhelp.myaccount.payment.manualpayment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.ManualPaymentData;
import com.valsaro.selfhelp.data.model.StoredPaymentSaveData;
import com.valsaro.selfhelp.login.LoginActivity;
import com.valsaro.selfhelp.myaccount.easypay.EasyPayTermsConditionsActivity;
import com.valsaro.selfhelp.myaccount.payment.PaymentUtils;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.BaseActivity;
import com.valsaro.selfhelp.view.control.LoadingView;

public class ManPayConfirmationActivity extends Activity implements DataRequest.DataRequestCallback,
		View.OnClickListener {
	/**
	 * Amount string as received. It is parsed with Utils.parseFloatValue only for the EasyPay
	 * eligibility checks, and it is shown through Utils.checkForCents.
	 */
	private String mPaymentAmount;

	private String mCardHolderName;

	/**
	 * Filled from the AccountNumber extra for every method, including electronic check. It is the
	 * account value sent to both sendManualPayment and saveStoredPayment.
	 */
	private String mCardNumber;

	/**
	 * Sent only for method 102; the card paths pass an empty string in its place.
	 */
	private String mRoutingNumber;

	private String mCVV;

	private String mZipcode;

	private String mExpDateMonth;

	/**
	 * Month and year strings must parse as integers for method 101. The year is taken as four
	 * digits: the payment request formats it with %04d, and the stored-payment code reads
	 * characters 2 and 3 of it.
	 */
	private String mExpDateYear;

	private int mPaymentMethod;

	private String mPaymentMethodDisplayName;

	/**
	 * Not used on this screen. It is only forwarded to the EasyPay terms screen.
	 */
	private int mPaymentFlow;
	
	
	/**
	 * set to true when the payment could not be processed; leaving the screen then just closes it
	 */
	private boolean mUserEntryError = false;


	/**
	 * Assigned only after a request has been sent. When the method is unknown, onCreate returns
	 * before this is set.
	 */
	private LoadingView mLoadingView;

	/**
	 * Null until a payment succeeds. showPaymentConfirmationDetails reads it without a check,
	 * which works because every path to that method starts in displaySuccessState, and
	 * displaySuccessState assigns this field first.
	 */
	private ManualPaymentData mMakePaymentResponseData;

	/**
	 * When true, a successful payment triggers a stored-payment save before the receipt is shown.
	 */
	private boolean mSavePaymentAsStored;

	/**
	 * Values of Message.what handled by mHandler: two for the payment result and two for the
	 * stored-payment save.
	 */
	private static final int MAKE_PAYMENT_SUCCESS = 1;

	private static final int MAKE_PAYMENT_ERROR = 2;

	private static final int STORE_PAYMENT_SUCCESS = 3;

	private static final int STORE_PAYMENT_ERROR = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Bundle extras = getIntent().getExtras();

		// Without extras the activity closes without setting a layout or sending a request.
		if (extras == null) {
			finish();
		} else {
			mPaymentAmount = extras
					.getString("com.valsaro.selfhelp.Amount");
			mCardHolderName = extras.getString("com.valsaro.selfhelp.Name");
			mCardNumber = extras.getString("com.valsaro.selfhelp.AccountNumber");
			mRoutingNumber = extras.getString("com.valsaro.selfhelp.RoutingNumber");
			mCVV = extras.getString("com.valsaro.selfhelp.CVV");
			mZipcode = extras.getString("com.valsaro.selfhelp.zipcode");
			mExpDateMonth = extras.getString("com.valsaro.selfhelp.expdate_month");
			mExpDateYear = extras.getString("com.valsaro.selfhelp.expdate_year");
			mPaymentMethod = extras.getInt("com.valsaro.selfhelp.PaymentMethod");
			mPaymentMethodDisplayName = extras
					.getString("com.valsaro.selfhelp.PaymentMethodDisplayName");
			mPaymentFlow = extras
					.getInt("com.valsaro.selfhelp.PaymentFlow");
			mSavePaymentAsStored = extras.getBoolean("com.valsaro.selfhelp.SavePaymentasStored");

			setContentView(R.layout.manpay_confirmation_activity);
			// Content and navbar stay hidden until a result arrives. Only the loading view is
			// visible while the request runs.
			findViewById(R.id.content).setVisibility(View.GONE);
			findViewById(R.id.navbar).setVisibility(View.GONE);
			View doneBtn = findViewById(R.id.done_btn);
			doneBtn.setOnClickListener(this);

			// Also called from onResume, so WiFiMonitor is started on creation and again each time
			// the screen resumes.
			WiFiMonitor.onResume();

			// 101 = credit card, 103 = ATM/debit card, 102 = electronic check
			if (mPaymentMethod == 101) {
				// Year-first format. For example, month "3" and year "2027" give "2027/03".
				// Integer.parseInt throws on a null or non-numeric extra.
				String expirationDate = String.format("%04d/%02d",
						Integer.parseInt(mExpDateYear),
						Integer.parseInt(mExpDateMonth));
				// Arguments are account, routing, type code, expiration, CVV, zip code and amount.
				// Fields a method does not use are passed as empty strings.
				DataManager.sendManualPayment(this, mCardNumber,
						"", "CCP", expirationDate, mCVV,
						mZipcode, mPaymentAmount);
			} else if (mPaymentMethod == 103) {
				DataManager.sendManualPayment(this, mCardNumber,
						"", "ATM", "", "", "", mPaymentAmount);
			} else if (mPaymentMethod == 102) {
				DataManager.sendManualPayment(this, mCardNumber,
						mRoutingNumber, "ECP", "", "", "", mPaymentAmount);
			} else {
				// An unrecognized method closes the screen before any request is sent or the
				// loading view is set up.
				finish();
				return;
			}

			// Safe to set after the request has started, because results reach the UI only through
			// mHandler messages. Those messages run after onCreate returns.
			mLoadingView = (LoadingView) findViewById(R.id.loading_view);
			mLoadingView.setLoadingState(R.string.processing);
		}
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
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The back key is always consumed. After an unable-to-process error it just closes the
		// screen; otherwise it opens the billing tab first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mUserEntryError){
				finish();
			} else {
				//return to the billing tab instead of the payment pages
				BaseActivity.showTab(this, "com.valsaro.intent.action.billing");
				finish();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.done_btn:

			if(mUserEntryError){
				finish();
			} else {
				// The EasyPay offer applies only after a successful payment for an account not yet
				// enrolled. A checked box forwards the payment details, without the amount, to the
				// EasyPay terms screen and leaves this screen open.
				if(mMakePaymentResponseData != null && 
						!mMakePaymentResponseData.hasEasyPay()){
					CheckBox checkBox = (CheckBox) findViewById(R.id.signup_easypay_cbox);
					if (checkBox.isChecked()) {
						Bundle bundle = new Bundle();
						bundle.putString("com.valsaro.selfhelp.Name", mCardHolderName);
						bundle.putString("com.valsaro.selfhelp.AccountNumber", mCardNumber);
						bundle.putString("com.valsaro.selfhelp.RoutingNumber", mRoutingNumber);
						bundle.putInt("com.valsaro.selfhelp.PaymentMethod", mPaymentMethod);
						bundle.putString("com.valsaro.selfhelp.PaymentMethodDisplayName",
								mPaymentMethodDisplayName);
						bundle.putString("com.valsaro.selfhelp.expdate_month",
								mExpDateMonth);
						bundle.putString("com.valsaro.selfhelp.expdate_year", mExpDateYear);
						bundle.putString("com.valsaro.selfhelp.CVV", mCVV);
						bundle.putString("com.valsaro.selfhelp.zipcode", mZipcode);
						bundle.putInt("com.valsaro.selfhelp.PaymentFlow",
								mPaymentFlow);

						LoginActivity.showSecureActivity(this,
								EasyPayTermsConditionsActivity.class, bundle, false);
					} else {
						BaseActivity.showTab(this, "com.valsaro.intent.action.billing");
						finish();
					}
				} else {
					//no payment response yet or user already enrolled in easypay
					BaseActivity.showTab(this, "com.valsaro.intent.action.billing");
					finish();					
				}

			} // else of  mUserEntryError
			break;
		default:
			break;
		}
	}


	/**
	 * The response is stored first so that the receipt code can read it, whether it runs now or
	 * after the save request returns.
	 */
	private void displaySuccessState(ManualPaymentData makePaymentData) {
		mMakePaymentResponseData = makePaymentData;
		if(mSavePaymentAsStored){
			String expiryDate = null;
			switch(mPaymentMethod){
			case 101:
				// Month-first, two-digit year. For example, month "3" and year "2027" give "0327".
				expiryDate = String.format("%02d%02d",
						Integer.parseInt(mExpDateMonth),
						Integer.parseInt(mExpDateYear.substring(2, 4)));
				// The saved type names ("CREDIT", "CHECK", "DEBIT") differ from the type codes
				// used for the payment request.
				DataManager.saveStoredPayment("CREDIT", mCardNumber, "", expiryDate, mZipcode, this);
				break;
			case 102:
				DataManager.saveStoredPayment("CHECK", mCardNumber, mRoutingNumber, "", "", this);
				break;
			case 103:
				DataManager.saveStoredPayment("DEBIT", mCardNumber, "", "", "", this);
				break;
			}
		} else {
			showPaymentConfirmationDetails();
		}
	}


	private void displayStorePaymentSuccessState(StoredPaymentSaveData storedPaymentSaveData) {
		DataManager.clearCache(DataObject.DataObjectType.PAYMENT_INFO_DATA);
		//because payment info has changed to add a new stored payment
		Metrics.addTransactionMetric("SAVEPAY", "", "success", "JPAY");
		
		showPaymentConfirmationDetails();
	}


	/**
	 * Reveals the receipt, logs the payment success metric and clears cached bill summary and
	 * payment history. Clearing the cache makes later screens reload data that reflects this
	 * payment. The EasyPay signup is hidden and unchecked when the account is already enrolled,
	 * when the past-due amount exceeds the payment, or when the amount due exceeds the payment
	 * with 0 to 4 days left. For example, with 80 due, 50 paid and 3 days left it is hidden; with
	 * 5 days left it stays.
	 */
	private void showPaymentConfirmationDetails() {
		
		mLoadingView.hide();
		findViewById(R.id.content).setVisibility(View.VISIBLE);
		findViewById(R.id.navbar).setVisibility(View.VISIBLE);
		
		Metrics.addTransactionMetric("MANPAY", "", "success", "JPAY");
		DataManager.clearCache(DataObject.DataObjectType.BILL_SUMMARY_DATA);
		DataManager.clearCache(DataObject.DataObjectType.PAYMENT_HISTORY_DATA);
		

		if(mMakePaymentResponseData.hasEasyPay()){
			findViewById(R.id.signup_easypay).setVisibility(View.GONE);
			((CheckBox)findViewById(R.id.signup_easypay_cbox)).setChecked(false);
		} else {
			
			float paymentAmount = Utils.parseFloatValue(mPaymentAmount);
			
			if(mMakePaymentResponseData.hasPastDueAmount() && 
					mMakePaymentResponseData.getPastDueAmount() > paymentAmount){
				findViewById(R.id.signup_easypay).setVisibility(View.GONE);
				((CheckBox)findViewById(R.id.signup_easypay_cbox)).setChecked(false);
			} else if(mMakePaymentResponseData.hasAmountDue() && 
					mMakePaymentResponseData.getAmountDue() > paymentAmount && 
					mMakePaymentResponseData.getDaysUntilPaymentDate() >= 0 && 
					mMakePaymentResponseData.getDaysUntilPaymentDate() <= 4){
				findViewById(R.id.signup_easypay).setVisibility(View.GONE);
				((CheckBox)findViewById(R.id.signup_easypay_cbox)).setChecked(false);
			}
		}

		TextView tvAuthorization = (TextView) findViewById(R.id.authorization);
		TextView tvTransactionDate = (TextView) findViewById(R.id.transaction_date);
		TextView tvPaymentAmount = (TextView) findViewById(R.id.payment_amount);
		TextView tvPaymentMethod = (TextView) findViewById(R.id.payment_method);
		TextView tvPaymentType = (TextView) findViewById(R.id.transaction_type);

		if (Utils.isNotBlank(mMakePaymentResponseData.getAuthorizationNumber())) {
			// Each receipt label keeps its layout text as a prefix, and the value is appended
			// after a space.
			SpannableStringBuilder ssb = new SpannableStringBuilder(
					tvAuthorization.getText());
			ssb.append(" ").append(mMakePaymentResponseData.getAuthorizationNumber());
			tvAuthorization.setText(ssb);
		} else {
			// A blank authorization number removes the whole line instead of showing an empty
			// value.
			tvAuthorization.setVisibility(View.GONE);
		}

		SpannableStringBuilder ssb = new SpannableStringBuilder(
				tvTransactionDate.getText());
		ssb.append(" ").append(Utils.getCurrentDate());
		tvTransactionDate.setText(ssb);

		ssb = new SpannableStringBuilder(tvPaymentAmount.getText());
		ssb.append(" ").append("$").append(Utils.checkForCents(mPaymentAmount));
		tvPaymentAmount.setText(ssb);

		ssb = new SpannableStringBuilder(tvPaymentType.getText());
		ssb.append(" ").append(getString(R.string.transaction_type_payment));

		tvPaymentType.setText(ssb);

		ssb = new SpannableStringBuilder(tvPaymentMethod.getText());
		ssb.append(" ").append(mPaymentMethodDisplayName);

		tvPaymentMethod.setText(ssb);
	}

	private void displayMakePaymentErrorState(CharSequence responseMsg) {
		// Content stays hidden, but the navbar is shown so that the Done button is reachable.
		findViewById(R.id.content).setVisibility(View.GONE);
		findViewById(R.id.navbar).setVisibility(View.VISIBLE);;

		String displayMessage = PaymentUtils.makePaymentErrorText(responseMsg.toString());
		// Only an unable-to-process response sets mUserEntryError and relabels Done as Back. From
		// then on, Done and the back key just close the screen instead of opening the billing tab.
		if(PaymentUtils.isUnableToProcessPayment(responseMsg.toString())){
			mUserEntryError = true;
			((Button)findViewById(R.id.done_btn)).setText(R.string.back);
		}
		
		Metrics.addTransactionMetric("MANPAY", "", "error", "JPAY:" + displayMessage);

		// The mapped message is shown in the loading view, which stays on screen in place of the
		// receipt.
		mLoadingView.setErrorState(displayMessage);
	}
	
	private void displayStorePaymentErrorState(CharSequence responseMsg) {
		// A blank message is replaced by the generic error text only for the metric; it is never
		// displayed.
		CharSequence displayMessage = Utils.isBlank(responseMsg.toString())  ? 
													getString(R.string.error) : responseMsg;
		Metrics.addTransactionMetric("SAVEPAY", "", "error", "JPAY:"  + displayMessage.toString());
		
		//this is not a critical error, so show the payment confirmation details instead
		showPaymentConfirmationDetails();
	}

	@Override
	public void onDataRequestFinished(DataObject.DataObjectType type, DataObject data,
			DataException exception) {


		// Routes each result by data type, and any other type is ignored. The casts assume the
		// data object matches its type.
		switch (type) {
		case MANUAL_PAYMENT_DATA:
			onManualPaymentRequestFinished((ManualPaymentData)data, exception);
			break;
		case STOREDPAYMENT_SAVE_DATA:
			onStoredPaymentSaveRequestFinished((StoredPaymentSaveData)data, exception);
			break;
		default:
			break;
		}

	}

	private void onManualPaymentRequestFinished(ManualPaymentData data,
			DataException exception) {
		// An exception takes priority. Without one, data is assumed non-null, and a response not
		// marked successful sends its own error message.
		if (exception != null) {
			mHandler.sendMessage(Message.obtain(mHandler, MAKE_PAYMENT_ERROR,
					exception.getUserMessage()));
		} else if (data.isSuccessfull()) {
			mHandler.sendMessage(Message
					.obtain(mHandler, MAKE_PAYMENT_SUCCESS, data));
		} else {
			mHandler.sendMessage(Message.obtain(mHandler, MAKE_PAYMENT_ERROR,
					data.getErrorMessage()));
		}
	}

	private void onStoredPaymentSaveRequestFinished(StoredPaymentSaveData data,
			DataException exception) {
		// No success flag is checked here, so any result without an exception counts as a
		// successful save.
		if (exception != null) {
			mHandler.sendMessage(Message.obtain(mHandler, STORE_PAYMENT_ERROR,
					exception.getUserMessage()));
		} else {
			mHandler.sendMessage(Message
					.obtain(mHandler, STORE_PAYMENT_SUCCESS, data));
		}
	}

	/**
	 * A Handler created without a Looper is bound to the thread that constructs the activity.
	 * Every view change in this class runs in handleMessage on that thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MAKE_PAYMENT_SUCCESS:
				displaySuccessState((ManualPaymentData) msg.obj);
				break;
			case MAKE_PAYMENT_ERROR:
				displayMakePaymentErrorState((CharSequence) msg.obj);
				break;
			case STORE_PAYMENT_SUCCESS:
				displayStorePaymentSuccessState((StoredPaymentSaveData) msg.obj);					
				break;
			case STORE_PAYMENT_ERROR:
				displayStorePaymentErrorState((CharSequence) msg.obj);
				break;
			}
		}
	};
}
