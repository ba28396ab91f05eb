/*
 * Shows a review screen for a manual payment and forwards it to ManPayConfirmationActivity.
 * onCreate reads the payment values from the launching Intent's extras into fields and adds each
 * value after its layout label. It picks a terms message by payment-method code and finishes at
 * once if there are no extras or the code is unknown. On submit, the acknowledgement checkbox must
 * be ticked, otherwise a managed dialog is shown. When it is ticked, the stored fields, plus an
 * optional save flag, are passed on through LoginActivity.showSecureActivity.
 */
package com.valsaro.selfhelp.myaccount.payment.manualpayment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.login.LoginActivity;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.view.control.PopupDialog;

public class ManPayReviewTermsActivity extends Activity implements View.OnClickListener
{
    /**
     * Dialog id passed to showDialog in onSubmitClicked and matched in onCreateDialog.
     */
    private static final int DIALOG_TERMS_REQ           = 100;

	/**
	 * These fields are filled from the extras in onCreate and put back unchanged, under the same
	 * keys, in onSubmitClicked, so the two key lists must stay in step.
	 */
	private String mCardHolderName;
	private String mPaymentAmount;
	private String mCardNumber;
	private String mRoutingNumber;
	private String mCVV;
	private String mZipcode;
	private String mExpDateMonth;
	private String mExpDateYear;
	private String mPaymentMethodDisplayName;
	/**
	 * getInt returns 0 when the key is absent, and 0 falls to the final else in onCreate, which
	 * finishes the activity.
	 */
	private int mPaymentMethod;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    	// requestWindowFeature has to run before setContentView, or Android throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.manpay_reviewterms_activity);

    	Bundle extras = getIntent().getExtras();
    	// With no extras the activity just closes, and neither button gets a listener.
    	if (extras == null)
    	{
    		finish();
    	}
    	else
    	{
    		mPaymentAmount = extras.getString("com.valsaro.selfhelp.Amount");
    		mCardHolderName = extras.getString("com.valsaro.selfhelp.Name");
        	mCardNumber = extras.getString("com.valsaro.selfhelp.AccountNumber");
        	mRoutingNumber = extras.getString("com.valsaro.selfhelp.RoutingNumber");
    		mCVV = extras.getString("com.valsaro.selfhelp.CVV");
    		mZipcode = extras.getString("com.valsaro.selfhelp.zipcode");
    		mExpDateMonth = extras.getString("com.valsaro.selfhelp.expdate_month");
    		mExpDateYear = extras.getString("com.valsaro.selfhelp.expdate_year");
    		mPaymentMethodDisplayName = extras.getString("com.valsaro.selfhelp.PaymentMethodDisplayName");
    		mPaymentMethod = extras.getInt("com.valsaro.selfhelp.PaymentMethod");

            TextView tvName = (TextView) findViewById(R.id.name);
            TextView tvZipcode = (TextView) findViewById(R.id.zipcode);
            TextView tvPaymentMessage = (TextView) findViewById(R.id.payment_terms_message);

            // The layout's label text is kept and the value is appended after a space, so a label
            // "Name:" becomes "Name: " followed by the holder name.
            SpannableStringBuilder spannable = new SpannableStringBuilder(tvName.getText());
            spannable.append(" ").append(mCardHolderName);
            tvName.setText(spannable);

    		// 101: credit card, 103: debit card, 102: check
    		if (mPaymentMethod == 101)
    		{
                // Only credit card payments show the zipcode row; the other two methods hide it.
                spannable = new SpannableStringBuilder(tvZipcode.getText());
                spannable.append(" ").append(mZipcode);
                tvZipcode.setText(spannable);

    	        // check to see if cents are appended
    			String paymentterm_msg = String.format(
    					MyAccountApplication.getResString(R.string.review_payments_terms_creditcard_message),
    					Utils.checkForCents(mPaymentAmount));
    			tvPaymentMessage.setText(paymentterm_msg);
    		}
    		else if (mPaymentMethod == 103)
    		{
                tvZipcode.setVisibility(View.GONE);

                // check to see if cents are appended
                String paymentterm_msg = String.format(
                        MyAccountApplication.getResString(R.string.review_payments_terms_debitcard_message),
                        Utils.checkForCents(mPaymentAmount));
                tvPaymentMessage.setText(paymentterm_msg);
    		}
    		else if (mPaymentMethod == 102)
    		{
    			// For checks the name label comes from a string resource instead of the layout
    			// text, and it replaces the text set just above.
    			spannable = new SpannableStringBuilder(MyAccountApplication.getResText(R.string.name_on_bank_account));
    			spannable.append(" ").append(mCardHolderName);
                tvName.setText(spannable);
                tvZipcode.setVisibility(View.GONE);

                // check to see if cents are appended
                String paymentterm_msg = String.format(
                        MyAccountApplication.getResString(R.string.review_payments_terms_check_message),
                        Utils.checkForCents(mPaymentAmount));
                tvPaymentMessage.setText(paymentterm_msg);
    		}
    		else
    		{
    			// Returning here skips the amount, method and transaction-type labels and the
    			// button listeners, so a screen with an unknown code is never usable.
    			finish();
    			return;
    		}
    		
            TextView tvPaymentAmount = (TextView) findViewById(R.id.payment_amount);
            TextView tvPaymentMethod = (TextView) findViewById(R.id.payment_method);
            TextView tvtransactionType = (TextView) findViewById(R.id.transaction_type);

            spannable = new SpannableStringBuilder(tvPaymentAmount.getText());
            // The dollar sign is added here by hand. The terms message gets the same checked
            // amount through its format string instead.
            spannable.append(" ").append("$").append(Utils.checkForCents(mPaymentAmount));
            tvPaymentAmount.setText(spannable);

            spannable = new SpannableStringBuilder(tvtransactionType.getText());
            spannable.append(" ").append(getString(R.string.transaction_type_payment));
            tvtransactionType.setText(spannable);

    		spannable = new SpannableStringBuilder(tvPaymentMethod.getText());
            spannable.append(" ").append(mPaymentMethodDisplayName);
            tvPaymentMethod.setText(spannable);

    		// Set the back button listener
	        View v = (View)findViewById(R.id.back_btn);
	        v.setOnClickListener(this);
	        
	        // Set the submit button listener
	        v = (View)findViewById(R.id.submit_btn);
	        v.setOnClickListener(this);
    	}
    }

    /**
     * @see Activity#onCreateDialog(int)
     */
    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
            case DIALOG_TERMS_REQ:
                // Managed dialogs are built once per id by Android and then reused by later
                // showDialog calls.
                dialog =
                    PopupDialog
                        .create(this, MyAccountApplication.getResText(R.string.error), R.drawable.icon_info,
                        		MyAccountApplication.getResText(R.string.you_must_accept_tc_to_proceed), MyAccountApplication.getResString(R.string.close), null, null,
                                null, null, false);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

	
	@Override
	public void onClick(View v) {
        // Both buttons share this listener and are told apart by view id.
        switch (v.getId())
        {
            case R.id.back_btn:
                finish();
                break;
                
            case R.id.submit_btn:
            	onSubmitClicked();
                break;

            default:
                break;
        }
	}

	private void onSubmitClicked()
	{
        // The acknowledgement checkbox gates submission; unticked, only the dialog appears and
        // nothing is forwarded.
        CheckBox cb = (CheckBox) findViewById(R.id.acknowledge_cbox);
        boolean acceptTC = cb.isChecked();
        if (!acceptTC)
        {
        	showDialog(DIALOG_TERMS_REQ);
        }
        else
        {
        	// Save the card as stored
            Bundle bundle = new Bundle();
            // The save flag is put only when this box is ticked, so otherwise the key is absent
            // from the bundle.
            cb = (CheckBox) findViewById(R.id.save_payment_method_cbox);
            if (cb.isChecked())
            {
            	bundle.putBoolean("com.valsaro.selfhelp.SavePaymentasStored", true);
            }
            bundle.putString("com.valsaro.selfhelp.Amount", mPaymentAmount);
    		bundle.putString("com.valsaro.selfhelp.Name", mCardHolderName);
        	bundle.putString("com.valsaro.selfhelp.AccountNumber", mCardNumber);
        	bundle.putString("com.valsaro.selfhelp.RoutingNumber", mRoutingNumber);
    		bundle.putString("com.valsaro.selfhelp.CVV", mCVV);
    		bundle.putString("com.valsaro.selfhelp.expdate_month", mExpDateMonth);
    		bundle.putString("com.valsaro.selfhelp.expdate_year", mExpDateYear);
    		bundle.putString("com.valsaro.selfhelp.zipcode", mZipcode);
    		bundle.putInt("com.valsaro.selfhelp.PaymentMethod", mPaymentMethod);
    		bundle.putString("com.valsaro.selfhelp.PaymentMethodDisplayName", mPaymentMethodDisplayName);

    		LoginActivity.showSecureActivity(this, ManPayConfirmationActivity.class, bundle, false);
        }
	}
}
