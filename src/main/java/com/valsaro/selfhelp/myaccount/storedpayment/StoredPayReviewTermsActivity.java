/*
 * Shows the terms of a stored payment, filled with payer details fetched from the server, and
 * moves on to StoredPayConfirmationActivity once the user accepts. onCreate reads the same four
 * extras the confirmation screen expects and wires the Back and Submit buttons. It then starts
 * DataManager.requestPaymentInformationData behind a loading view. onDataRequestFinished posts the
 * result to mHandler, which calls displayReviewTransferTerms with the PaymentInfoData or
 * displayErrorState with the exception.
 */
package com.valsaro.selfhelp.myaccount.storedpayment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.model.PaymentInfoData;
import com.valsaro.selfhelp.login.LoginActivity;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.control.LoadingView;
import com.valsaro.selfhelp.view.control.PopupDialog;

public class StoredPayReviewTermsActivity extends Activity implements DataRequest.DataRequestCallback {

	private LoadingView mLoadingView;
	private String mCardName;
	private String mCardAliasNumber;
	private int mPaymentMethod;
	private String mAmountDue;

	private static final int PAYMENTINFO_RECEIVED_DATA = 1;
	private static final int PAYMENTINFO_ERROR = 2;

	/**
	 * Runs the display methods on the thread this Handler was bound to at construction. msg.obj is
	 * the PaymentInfoData for code 1 and the DataException itself for code 2.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PAYMENTINFO_RECEIVED_DATA:
				displayReviewTransferTerms((PaymentInfoData)msg.obj);
				break;
			case PAYMENTINFO_ERROR:
				displayErrorState((DataException)msg.obj);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.storedpay_reviewterms_activity);
		Button backbutton = (Button) findViewById(R.id.back_btn);
		Button submitbutton = (Button) findViewById(R.id.submit_btn);
		WiFiMonitor.onResume();

		Bundle extras = getIntent().getExtras();

		// No extras means there is nothing to review, so the screen closes and the info request
		// below never starts.
		if (extras == null) {
			finish();
			return;
		}

		mCardName = extras.getString("com.valsaro.selfhelp.Name");
		mCardAliasNumber = extras.getString("com.valsaro.selfhelp.AccountNumber");
		mPaymentMethod = extras.getInt("com.valsaro.selfhelp.PaymentMethod");
		mAmountDue = extras.getString("com.valsaro.selfhelp.Amount");

		// back button functionality
		backbutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){	
				finish();		
			}
		});

		//Submit button functionality
		submitbutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				CheckBox checkbox = (CheckBox)findViewById(R.id.acknowledge_cbox);
				// An unticked acknowledgement box blocks navigation and shows a popup instead.
				if (checkbox.isChecked()) {
					// These keys and types match what StoredPayConfirmationActivity.onCreate
					// reads, so renaming one side requires renaming the other.
					Bundle bundle = new Bundle();
					bundle.putString("com.valsaro.selfhelp.Name", mCardName);
					bundle.putString("com.valsaro.selfhelp.AccountNumber", mCardAliasNumber);
					bundle.putInt("com.valsaro.selfhelp.PaymentMethod", mPaymentMethod);
					bundle.putString("com.valsaro.selfhelp.Amount", mAmountDue);

					// The confirmation screen sends the payment as soon as it is created, so this
					// tap commits the payment.
					LoginActivity.showSecureActivity(StoredPayReviewTermsActivity.this, StoredPayConfirmationActivity.class, bundle, false);
				} else {
					showCheckBoxWarningMessage();
				}
			}
		});

		// This runs on every create, including recreation from saved state; it only reads data.
		DataManager.requestPaymentInformationData(this);

		mLoadingView = (LoadingView)findViewById(R.id.loading_view);
		mLoadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);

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

	private void displayReviewTransferTerms(PaymentInfoData paymentData) {

		TextView lastName = (TextView) findViewById(R.id.name);
		TextView acctNumber = (TextView) findViewById(R.id.acct_number);
		TextView paymentAmount = (TextView) findViewById(R.id.payment_amount);
		TextView paymentMethodTV = (TextView) findViewById(R.id.payment_method);
		TextView zipCode = (TextView) findViewById(R.id.zipcode);
		TextView paymentTermsMessage = (TextView) findViewById(R.id.payment_terms_message);
		SpannableStringBuilder sb = new SpannableStringBuilder();
		String fullName;
		mLoadingView.hide();
		// The name, account and zip rows start hidden, and only branches with data for them reveal
		// them. As a result, the name row stays hidden for method 104.
		zipCode.setVisibility(View.GONE);
		lastName.setVisibility(View.GONE);
		acctNumber.setVisibility(View.GONE);

		// With a blank first name only the last name is used; otherwise the two are joined, e.g. A
		// and B give "A B".
		if (!Utils.isBlank(paymentData.getFirstName())) {
			fullName = paymentData.getFirstName() + " " + paymentData.getLastName();
		} else {
			fullName = paymentData.getLastName();
		}

		// Account Name & BAN number
		if (!Utils.isBlank(paymentData.getBanNumber())) {
			sb.clear();
			acctNumber.setVisibility(View.VISIBLE);
			// append returns the same builder, so the reassignment keeps sb pointing at one
			// object.
			sb = sb.append(acctNumber.getText()).append(" ").append(paymentData.getBanNumber());
			acctNumber.setText(sb);
		}

		// Payment amount
		sb.clear();
		// The amount goes through Utils.checkForCents here and again before each terms message is
		// formatted.
		sb =  sb.append(paymentAmount.getText()).append(" ").append("$").append(Utils.checkForCents(mAmountDue));
		paymentAmount.setText(sb); 

		// Payment method
		if (mPaymentMethod == 104) {
			sb.clear();
			sb = sb.append(getStringResource(R.string.review_payments_terms_payment_method)).append(" ").append(getStringResource(R.string.choose_payment_method_transfer_from_flex_account));

			paymentMethodTV.setText(sb);
			paymentTermsMessage.setText(getStringResource(R.string.review_payments_terms_flexpay_message));
		} else {
			sb.clear();
			sb = sb.append(getStringResource(R.string.review_payments_terms_payment_method)).append(" ").append(mCardName).append(" ").append("*").append(Utils.getLastnCharacters(mCardAliasNumber, 4));
			paymentMethodTV.setText(sb);
		}

		String message;
		if (mPaymentMethod == 101) {
			lastName.setVisibility(View.VISIBLE);
			// Payment Method - check if Debit Card or Credit Card.
			if (mCardName.equalsIgnoreCase("Debit")) {
				sb.clear();
				sb = sb.append(lastName.getText()).append(" ").append(fullName);
				lastName.setText(sb);
				message = MyAccountApplication.getResString(R.string.review_payments_terms_debitcard_message);
			}
			else{
				sb.clear();
				sb = sb.append(lastName.getText()).append(" ").append(fullName);
				lastName.setText(sb);
				message = MyAccountApplication.getResString(R.string.review_payments_terms_creditcard_message);
				zipCode.setVisibility(View.VISIBLE);
				sb.clear();
				sb = sb.append(getStringResource(R.string.credit_card_zipcode)).append(" ").append(paymentData.getZipCode());
				zipCode.setText(sb);
			}
			// The chosen resource string is used as a format pattern, with the formatted amount as
			// its single argument.
			message = String.format(message, Utils.checkForCents(mAmountDue));
			paymentTermsMessage.setText(message);
		}

		// Method 102 reuses the name row with a bank-account label. Codes other than 101 and 102
		// keep the terms message set above or the one from the layout.
		if (mPaymentMethod == 102) {	
			sb.clear();
			sb = sb.append(getStringResource(R.string.name_on_bank_account)).append(" ").append(fullName);
			lastName.setText(sb);
			lastName.setVisibility(View.VISIBLE);
			message = MyAccountApplication.getResString(R.string.review_payments_terms_check_message);
			message = String.format(message, Utils.checkForCents(mAmountDue));
			paymentTermsMessage.setText(message);
		}
	}

	private void displayErrorState(DataException error) {
		// The exception's user-facing message replaces the loading spinner.
		mLoadingView.setErrorState(error.getUserMessage());
	}

	private void showCheckBoxWarningMessage() {
		// Shows an info popup with a single OK button, saying the terms must be accepted before
		// proceeding.
		PopupDialog.create(this, MyAccountApplication.getResString(R.string.terms_and_conditions), R.drawable.icon_info,	
				MyAccountApplication.getResString(R.string.you_must_accept_tc_to_proceed), 
				MyAccountApplication.getResString(R.string.ok),
				null,
				null,
				null,
				null,
				true);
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

	@Override
	public void onDataRequestFinished(DataObject.DataObjectType requestType, DataObject data,
			DataException exception) {

		if (exception != null) {
			// The whole exception is forwarded, and displayErrorState extracts its user message.
			mHandler.sendMessage(Message.obtain(mHandler, PAYMENTINFO_ERROR, exception));
		} else {						
			// A non-null result is cast to PaymentInfoData in handleMessage.
			mHandler.sendMessage(Message.obtain(mHandler, PAYMENTINFO_RECEIVED_DATA, data));
		}
	}
}
