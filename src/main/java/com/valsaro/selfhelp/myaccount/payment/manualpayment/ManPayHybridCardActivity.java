/*
 * Asks whether a card entered for payment should be processed as a credit card or as an ATM/debit
 * card. onCreate fills the amount, date, cardholder and card labels from intent extras and stores
 * the values it will forward. The Next button reads the two radio buttons and builds a Bundle for
 * the next secure screen: the CVV screen for credit, or for debit either the EasyPay terms screen
 * in flow 503 or the payment terms screen. If neither option is chosen, a popup asks the user to
 * pick one.
 */
package com.valsaro.selfhelp.myaccount.payment.manualpayment;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.login.LoginActivity;
import com.valsaro.selfhelp.myaccount.easypay.EasyPayTermsConditionsActivity;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.view.control.PopupDialog;

public class ManPayHybridCardActivity extends Activity implements
        View.OnClickListener {

    /**
     * Left null in flow 503, where the amount extra is never read, yet still forwarded on both
     * paths.
     */
    private String mPaymentAmt;

	private String mCardHolderName;

	private String mCardNumber;
	
	private String mPaymentMethodDisplayName;

	/**
	 * The CVV limits and the two required flags are not used here. They are passed only to the
	 * credit card path.
	 */
	private int mCvvMinLength;

	private int mCvvMaxLength;

	private boolean mCvvRequired;

	private boolean mSSNrequired;
	
	private int mPaymentFlow;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.manpay_hybridcard_activity);

		Bundle extras = getIntent().getExtras();

		if (extras == null) {
			finish();
		} else {
			
			// Defaults to -1 when the extra is absent, so any flow other than 503 shows the amount
			// and date.
			mPaymentFlow = extras.getInt("com.valsaro.selfhelp.PaymentFlow", -1);
			
			// 503 = easypay setup flow, no payment amount or date
			if(mPaymentFlow == 503){
				((TextView)findViewById(R.id.title)).setText(R.string.easypay_setup_title);
				findViewById(R.id.payment_amount).setVisibility(View.GONE);
				findViewById(R.id.payment_date).setVisibility(View.GONE);
			} else {
				mPaymentAmt = extras.getString("com.valsaro.selfhelp.Amount");

				TextView tvPaymentAmt = (TextView) findViewById(R.id.payment_amount);
				SpannableStringBuilder ssb = new SpannableStringBuilder(tvPaymentAmt.getText());
				ssb.append(" ").append(getString(R.string.currency_symbol)).append(Utils.checkForCents(mPaymentAmt));
				tvPaymentAmt.setText(ssb);

				TextView tvPaymentDate = (TextView) findViewById(R.id.payment_date);
				ssb = new SpannableStringBuilder(tvPaymentDate.getText());
				ssb.append(" ").append(Utils.getCurrentDate());
				tvPaymentDate.setText(ssb);
				
			}
			mCardHolderName = extras.getString("com.valsaro.selfhelp.Name");

			TextView tvCardHolderName = (TextView) findViewById(R.id.cc_name);
			SpannableStringBuilder ssb = new SpannableStringBuilder(tvCardHolderName.getText());
			ssb.append(" ").append(mCardHolderName);
			tvCardHolderName.setText(ssb);

			mCardNumber = extras.getString("com.valsaro.selfhelp.AccountNumber");
			mPaymentMethodDisplayName = extras.getString("com.valsaro.selfhelp.PaymentMethodDisplayName");
			TextView tvCardNumber = (TextView) findViewById(R.id.cc_number);

			ssb = new SpannableStringBuilder(tvCardNumber.getText());
			ssb.append(" ").append(mPaymentMethodDisplayName);
			tvCardNumber.setText(ssb);
			
			String cardType = extras.getString("com.valsaro.selfhelp.card_type");
			// The card_type extra is inserted into the radio button's format string to label the
			// credit option.
			cardType = String.format(getString(R.string.process_this_payment_as_a_card_transaction), cardType);
			((RadioButton)findViewById(R.id.credit_card)).setText(cardType);


			mCvvMinLength = extras.getInt("com.valsaro.selfhelp.CVVMinLength");
			mCvvMaxLength = extras.getInt("com.valsaro.selfhelp.CVVMaxLength");
			mCvvRequired = extras.getBoolean("com.valsaro.selfhelp.CVV_req");
			mSSNrequired = extras.getBoolean("com.valsaro.selfhelp.ssnreq");


			// The variable names are the reverse of their ids. onClick switches on the id, so
			// back_btn closes the screen and next_btn proceeds.
			View confirm = findViewById(R.id.back_btn);
			confirm.setOnClickListener(this);

			View backButton = findViewById(R.id.next_btn);
			backButton.setOnClickListener(this);

		}
	}

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
        case R.id.next_btn:

            onNextClicked();
            break;

        case R.id.back_btn:
            finish();
            break;
        }
    }

	/**
	 * The credit path fixes method 101 and keeps the incoming display name. It always opens the
	 * CVV screen, whatever the flow.
	 */
	private void onNextClicked(){
		RadioButton creditCard = (RadioButton) findViewById(R.id.credit_card);

        Bundle bundle;

		if (creditCard.isChecked()) {
			bundle = new Bundle();
			bundle.putString("com.valsaro.selfhelp.Amount", mPaymentAmt);
			bundle.putString("com.valsaro.selfhelp.Name", mCardHolderName);
			bundle.putString("com.valsaro.selfhelp.AccountNumber", mCardNumber);
			bundle.putInt("com.valsaro.selfhelp.CVVMinLength", mCvvMinLength);
			bundle.putInt("com.valsaro.selfhelp.CVVMaxLength", mCvvMaxLength);
			bundle.putBoolean("com.valsaro.selfhelp.CVV_req", mCvvRequired);
			bundle.putBoolean("com.valsaro.selfhelp.ssnreq", mSSNrequired);
			bundle.putInt("com.valsaro.selfhelp.PaymentMethod", 101);
			bundle.putInt("com.valsaro.selfhelp.PaymentFlow", mPaymentFlow);
			bundle.putString("com.valsaro.selfhelp.PaymentMethodDisplayName", mPaymentMethodDisplayName);

			LoginActivity.showSecureActivity(this, ManPayCCSecurityActivity.class, bundle, false);
		} else if (((RadioButton) findViewById(R.id.atm_debit)).isChecked()) {
			bundle = new Bundle();
			bundle.putString("com.valsaro.selfhelp.Amount", mPaymentAmt);
			bundle.putString("com.valsaro.selfhelp.Name", mCardHolderName);
			bundle.putString("com.valsaro.selfhelp.AccountNumber", mCardNumber);
			bundle.putInt("com.valsaro.selfhelp.PaymentMethod", 103);
			bundle.putInt("com.valsaro.selfhelp.PaymentFlow", mPaymentFlow);
			// Builds a debit label: the debit_card text, the ending_in text, two spaces and "*",
			// followed by the result of Utils.getLastnCharacters on the card number with 4.
			String cardDisplayName = getString(R.string.debit_card)+ " " +
			getString(R.string.ending_in) +" " +  " *" + Utils.getLastnCharacters(mCardNumber, 4);
			
			bundle.putString("com.valsaro.selfhelp.PaymentMethodDisplayName", cardDisplayName);

			// In the EasyPay setup flow no payment terms are shown; the debit path goes straight
			// to EasyPay terms.
			if(mPaymentFlow == 503){
				
				LoginActivity.showSecureActivity(this, EasyPayTermsConditionsActivity.class, bundle, false);
			} else {
				LoginActivity.showSecureActivity(this, ManPayReviewTermsActivity.class, bundle, false);
			}

		} else {
			// Reached when neither radio button is checked.
			showNoSelectionPopup();
		}
	}

	
	/**
	 * Shows an error popup with only an OK button, and no actions are attached to it.
	 */
	private void showNoSelectionPopup() {
		PopupDialog.create(this, MyAccountApplication.getResString(R.string.error),
				R.drawable.icon_info,
				MyAccountApplication.getResString(R.string.you_must_select_option_to_proceed),
				MyAccountApplication.getResString(R.string.ok), null,
				null, null, null, true);

	}

}
