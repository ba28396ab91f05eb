/*
 * Shows the payment details passed in the launching intent's extras next to the EasyPay terms for
 * the chosen payment method. onCreate copies the extras into fields and fills the labels through
 * displayTermsandConditions. That method picks the label texts and the terms string by the numeric
 * payment method and hands the terms to setPaymentTermsMessage. onCreate then wires the buttons:
 * back either closes the screen or first switches to the billing tab, depending on the payment
 * flow code. Submit copies the stored details into a new bundle and opens the confirmation screen.
 */
package com.valsaro.selfhelp.myaccount.easypay;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.login.LoginActivity;
import com.valsaro.selfhelp.view.BaseActivity;

/**
 * This activity shows the easy pay terms and conditions. It shows the user
 * entered informations along side with the easypay terms and conditions.
 */

public class EasyPayTermsConditionsActivity extends Activity {

    /**
     * These fields are filled from the extras in onCreate, and the submit handler reads them back
     * to build the confirmation bundle.
     */
    private String mCardHolderName;
    private String mCardNumber;
    private String mRoutingNumber;
    private String mCVV;
    private String mZipcode;
    private String mExpDateMonth;
    private String mExpDateYear;
    private String mPaymentMethodDisplayName;
    /**
     * 101, 102 or 103 select credit card, bank account or debit card in displayTermsandConditions;
     * getInt gives 0 for a missing extra, which matches none of them and leaves only the payment
     * method label filled.
     */
    private int mPaymentMethod;
    /**
     * Read with a default of -1, so a missing extra is told apart from the 503 code the back
     * button checks.
     */
    private int mPaymentFlow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.easypay_terms_condition_activity);
        Button backbutton = (Button) findViewById(R.id.back_btn);
        Button submitbutton = (Button) findViewById(R.id.submit_btn);

        final Bundle bundle = this.getIntent().getExtras();
        // Without extras there is nothing to show, so the screen closes at once, and in that case
        // the buttons get no listeners.
        if (bundle == null){
        	finish();
        }
        else{
          	 mCardHolderName = bundle.getString("com.valsaro.selfhelp.Name");
	         mCardNumber = bundle.getString("com.valsaro.selfhelp.AccountNumber");
	         mRoutingNumber = bundle.getString("com.valsaro.selfhelp.RoutingNumber");
	         mCVV = bundle.getString("com.valsaro.selfhelp.CVV");
	         mZipcode = bundle.getString("com.valsaro.selfhelp.zipcode");
	      	 mExpDateMonth = bundle.getString("com.valsaro.selfhelp.expdate_month");
	      	 mExpDateYear = bundle.getString("com.valsaro.selfhelp.expdate_year");
	      	 mPaymentMethodDisplayName = bundle.getString("com.valsaro.selfhelp.PaymentMethodDisplayName");
	         mPaymentMethod = bundle.getInt("com.valsaro.selfhelp.PaymentMethod");
	         mPaymentFlow = bundle.getInt("com.valsaro.selfhelp.PaymentFlow", -1);
	        // Must run after the fields are set, since it reads mPaymentMethod and the name, zip
	        // and display strings.
	        displayTermsandConditions();

	        // wiring convenience buttons
	        backbutton.setOnClickListener(new OnClickListener() {
	            public void onClick(View view) {
	            	// 503: payment flow entered directly
	            	if(mPaymentFlow==503){
	            		finish();
	            	}else {
	            		// Switch to the billing tab
	            		BaseActivity.showTab(EasyPayTermsConditionsActivity.this, "com.valsaro.intent.action.billing");
	            		finish();
	            	}
	            }
	        });

	        submitbutton.setOnClickListener(new OnClickListener() {
	            public void onClick(View view) {
	            	// The new bundle reuses the incoming keys for name, account, routing, CVV,
	            	// expiry month and year, and payment method.
	            	Bundle newBundle = new Bundle();
	            	newBundle.putString("com.valsaro.selfhelp.Name", mCardHolderName);
	            	newBundle.putString("com.valsaro.selfhelp.AccountNumber", mCardNumber);
	            	newBundle.putString("com.valsaro.selfhelp.RoutingNumber", mRoutingNumber);
	            	newBundle.putString("com.valsaro.selfhelp.CVV", mCVV);
	            	newBundle.putString("com.valsaro.selfhelp.expdate_month", mExpDateMonth);
	            	newBundle.putString("com.valsaro.selfhelp.expdate_year", mExpDateYear);
	            	newBundle.putInt("com.valsaro.selfhelp.PaymentMethod", mPaymentMethod);
	        		LoginActivity.showSecureActivity(EasyPayTermsConditionsActivity.this, EasyPayConfirmationActivity.class, newBundle, true);
	            }
	        });
        }

    }

    /**
     *  This function is used to list out all the terms and conditions on respective payment methods.
     */
    private void displayTermsandConditions(){
    	TextView lastNameTV = (TextView) findViewById(R.id.name);
    	TextView paymentMethodTV = (TextView) findViewById(R.id.payment_method);
    	TextView zipCodeTV = (TextView) findViewById(R.id.zipcode);
    	TextView paymentTermsMessageTV = (TextView) findViewById(R.id.payment_terms_message);

    	// One builder is reused for every label and cleared before each new text. Each label is a
    	// resource prefix, a space and the value, so a prefix P and a value V give "P V".
    	SpannableStringBuilder sb = new SpannableStringBuilder();
    	sb.clear();
    	sb = sb.append(getString(R.string.review_payments_terms_payment_method)).append(" ").append(mPaymentMethodDisplayName);
    	paymentMethodTV.setText(sb);

    	// 101: credit card
    	if (mPaymentMethod == 101) {
    		sb.clear();
    		sb = sb.append(getString(R.string.cardholder_name)).append(" ").append(mCardHolderName);
    		lastNameTV.setText(sb);
    		sb.clear();
    		sb = sb.append(getString(R.string.credit_card_zipcode)).append(" ").append(mZipcode);
    		zipCodeTV.setText(sb);
    		//  Display Terms and Conditions
    		setPaymentTermsMessage(paymentTermsMessageTV, R.string.easypay_creditcard_terms_and_conditions);
    	}
    	// 102: bank account
    	if (mPaymentMethod == 102) {
    		sb.clear();
    		sb = sb.append(getString(R.string.name_on_bank_account)).append(" ").append(mCardHolderName);
    		lastNameTV.setText(sb);
    		zipCodeTV.setVisibility(View.GONE);
    		//  Display Terms and Conditions
    		setPaymentTermsMessage(paymentTermsMessageTV, R.string.easypay_bankaccount_terms_and_conditions);
    	}
    	// 103: debit card
    	if (mPaymentMethod == 103) {
    		sb.clear();
    		sb = sb.append(getString(R.string.cardholder_name)).append(" ").append(mCardHolderName);
    		lastNameTV.setText(sb);
    		zipCodeTV.setVisibility(View.GONE);
    		//  Display Terms and Conditions
    		setPaymentTermsMessage(paymentTermsMessageTV, R.string.easypay_debitcard_terms_and_conditions);
    	}
    }

    /**
     * Display the corresponding terms and conditions based on payment methods
     * @param messageid - provides the id of the string resource
     */
    private void setPaymentTermsMessage(TextView textview, int messageid)
    {
    	// The movement method makes spans in the text respond to taps, and the autolink mask also
    	// turns bare web addresses into links.
    	textview.setMovementMethod(LinkMovementMethod.getInstance());
    	textview.setAutoLinkMask(Linkify.WEB_URLS);
    	textview.setLinksClickable(true);
    	// The resource is parsed as HTML, so its anchor tags become URLSpans in the returned
    	// Spanned.
    	Spanned html = Html.fromHtml(getResources().getString(messageid));
    	textview.setText(html);
    	// Auto-linking drops the anchors from the markup, so they are put back on the shown text.
    	Spannable shown = (Spannable) textview.getText();
    	// Each anchor is reapplied with the same start, end and flags it had in the parsed HTML.
    	// This relies on the shown text keeping the same characters and offsets as html.
    	for (URLSpan span : html.getSpans(0, html.length(), URLSpan.class)) {
    		shown.setSpan(span, html.getSpanStart(span), html.getSpanEnd(span), html.getSpanFlags(span));
    	}
    }

}
