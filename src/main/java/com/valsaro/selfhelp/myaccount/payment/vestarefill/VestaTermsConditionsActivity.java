/*
 * Shows a payment review screen with terms and conditions. It reads card, price and account
 * details from the launching intent's extras and requests tax and fee data for the chosen price
 * point and zip code. Until the answer arrives, only the loading view is visible. The data
 * callback posts the result to mHandler, so displaySuccessState or displayErrorState runs on the
 * main thread and either fills in the review fields or shows the error. Submitting requires the
 * acknowledgement checkbox, then forwards every value read at creation, plus the tax id, tax
 * amount and computed total, to the confirmation screen.
 */
package com.valsaro.selfhelp.myaccount.payment.vestarefill;

import java.math.BigDecimal;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.model.VestaTaxData;
import com.valsaro.selfhelp.login.LoginActivity;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.control.LoadingView;
import com.valsaro.selfhelp.view.control.PopupDialog;

/**
 * Displays Vesta Terms & Conditions
 */
public class VestaTermsConditionsActivity extends Activity implements View.OnClickListener,
        DataRequest.DataRequestCallback {

    /**
     * Message codes that onDataRequestFinished posts and mHandler dispatches on; the two values
     * only need to differ from each other.
     */
    private static final int TAX_AND_FEES_SUCCESS = 1;

    private static final int TAX_AND_FEES_ERROR = 2;

    /**
     * Dialog id passed to showDialog; onCreateDialog builds the matching popup the first time it
     * is requested.
     */
    private static final int DIALOG_TERMS_REQ = 100;

    /**
     * The tax request is sent before this field is assigned in onCreate. That is fine because
     * results reach the display methods only through mHandler's queue, which cannot be processed
     * until onCreate returns.
     */
    private LoadingView mLoadingView;

    /**
     * Card and account details copied from the incoming extras; some are shown on this screen, and
     * all are passed on unchanged when the user submits.
     */
    private String mCardHolderName;

    private String mCardNumber;

    private String mCVV;

    private String mZipCode;

    private String mExpDateMonth;

    private String mExpDateYear;

    private String mPaymentMethodDisplayName;

    /**
     * displaySuccessState recognizes 101, 103 and 102; any other value leaves the zip code row and
     * the terms text as the layout defines them.
     */
    private int mPaymentMethod;

    /**
     * Decimal price string; displaySuccessState parses it, so it must be numeric by the time a
     * successful response arrives.
     */
    private String mPricePoint;

    private String mPricePointId;

    /**
     * Both this and mTaxId stay null until a successful tax response is handled.
     */
    private String mTaxesAndFees;

    private String mTaxId;

    private boolean mAsStoredPayment;

    /**
     * Price plus taxes rendered by Double.toString; it is displayed and sent under the Amount key
     * on submit.
     */
    private String mTotalCharge;

    private String mVestaAccountNumber;
    
    private String mVestaPaymentId;
    
    private String mVestaPhoneNumber;
    

    /**
     * msg.obj carries the VestaTaxData or DataException attached in onDataRequestFinished, so the
     * cast must match the what code; unknown codes are ignored.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TAX_AND_FEES_SUCCESS:
                    // request success, display success result
                    displaySuccessState((VestaTaxData) msg.obj);
                    break;
                case TAX_AND_FEES_ERROR:
                    // request fail, display error message
                    displayErrorState(((DataException) msg.obj).getUserMessage());
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vesta_terms_conditions_activity);

        // Content and navbar start hidden so only the loading view shows; success reveals both,
        // while an error reveals only the navbar.
        View content = findViewById(R.id.content);
        content.setVisibility(View.GONE);
        View navbar = findViewById(R.id.navbar);
        navbar.setVisibility(View.GONE);

        // get input data from previous page
        Bundle bundle = getIntent().getExtras();
        // Without extras the activity finishes immediately, registering no listeners and sending
        // no request.
        if (bundle != null) {
            mCardHolderName = bundle.getString("com.valsaro.selfhelp.Name");
            mCardNumber = bundle.getString("com.valsaro.selfhelp.AccountNumber");
            mCVV = bundle.getString("com.valsaro.selfhelp.CVV");
            mZipCode = bundle.getString("com.valsaro.selfhelp.zipcode");
            mExpDateMonth = bundle.getString("com.valsaro.selfhelp.expdate_month");
            mExpDateYear = bundle.getString("com.valsaro.selfhelp.expdate_year");
            mPaymentMethodDisplayName = bundle
                    .getString("com.valsaro.selfhelp.PaymentMethodDisplayName");
            mPaymentMethod = bundle.getInt("com.valsaro.selfhelp.PaymentMethod");
            mPricePoint = bundle.getString("com.valsaro.selfhelp.PricePoint");
            mPricePointId = bundle.getString("com.valsaro.selfhelp.PricePointId");
            mAsStoredPayment = bundle.getBoolean("com.valsaro.selfhelp.AsStoredPayment");
            mVestaAccountNumber = bundle.getString("com.valsaro.selfhelp.Vesta_Account");
            mVestaPaymentId = bundle.getString("com.valsaro.selfhelp.VestaPaymentId");
            mVestaPhoneNumber = bundle.getString("com.valsaro.selfhelp.VestaPhoneNumber");

            WiFiMonitor.onResume();

            // add button listeners
            View backBtn = findViewById(R.id.back_btn);
            backBtn.setOnClickListener(this);

            View submitBtn = findViewById(R.id.submit_btn);
            submitBtn.setOnClickListener(this);

            // The result returns through onDataRequestFinished, and the loading view configured
            // next covers the screen until then.
            DataManager.requestVestaTaxData(this, mPricePointId, mPricePoint, mZipCode);

            mLoadingView = (LoadingView) findViewById(R.id.loading_view);
            mLoadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);
        } else {
            finish();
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
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TERMS_REQ:
                // Error popup with the accept-terms message and a single close button.
                dialog = PopupDialog.create(this,
                        MyAccountApplication.getResText(R.string.error),
                        R.drawable.icon_info,
                        MyAccountApplication.getResText(R.string.you_must_accept_tc_to_proceed),
                        MyAccountApplication.getResString(R.string.close),
                        null, null, null, null, false);
                break;
            default:
                // Ids this class does not know fall through to the framework default.
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.submit_btn:
                onSubmitClicked();
                break;
        }
    }

    private void onSubmitClicked() {
        CheckBox termsCheckBox = (CheckBox) findViewById(R.id.acknowledge_cbox);
        // With the box unchecked the user stays on this screen and only sees the popup.
        if (!termsCheckBox.isChecked()) {
            showDialog(DIALOG_TERMS_REQ);
        } else {
            // Uses the same keys onCreate reads, so the next screen can read them back the same
            // way. It adds the tax amount, tax id and total under VestaPaymentTax,
            // VestaPaymentTaxId and Amount.
            Bundle bundle = new Bundle();
            bundle.putString("com.valsaro.selfhelp.Name", mCardHolderName);
            bundle.putString("com.valsaro.selfhelp.AccountNumber", mCardNumber);
            bundle.putString("com.valsaro.selfhelp.CVV", mCVV);
            bundle.putString("com.valsaro.selfhelp.expdate_month", mExpDateMonth);
            bundle.putString("com.valsaro.selfhelp.expdate_year", mExpDateYear);
            bundle.putString("com.valsaro.selfhelp.zipcode", mZipCode);
            bundle.putInt("com.valsaro.selfhelp.PaymentMethod", mPaymentMethod);
            bundle.putString("com.valsaro.selfhelp.PaymentMethodDisplayName",
                             mPaymentMethodDisplayName);
            bundle.putString("com.valsaro.selfhelp.PricePoint", mPricePoint);
            bundle.putString("com.valsaro.selfhelp.PricePointId", mPricePointId);
            bundle.putString("com.valsaro.selfhelp.VestaPaymentTax", mTaxesAndFees);
            bundle.putString("com.valsaro.selfhelp.VestaPaymentTaxId", mTaxId);
            bundle.putString("com.valsaro.selfhelp.Amount", mTotalCharge);
            bundle.putBoolean("com.valsaro.selfhelp.AsStoredPayment", mAsStoredPayment);
            bundle.putString("com.valsaro.selfhelp.Vesta_Account", mVestaAccountNumber);
            bundle.putString("com.valsaro.selfhelp.VestaPaymentId", mVestaPaymentId);
            bundle.putString("com.valsaro.selfhelp.VestaPhoneNumber", mVestaPhoneNumber);
            LoginActivity.showSecureActivity(this, VestaConfirmationActivity.class, bundle, false);
        }
    }

    /**
     * Each label is built by appending to the text already in its TextView, so this must run once
     * per inflated layout; a second call would append the values again.
     */
    private void displaySuccessState(VestaTaxData vestaTaxData) {
        mLoadingView.hide();

        View content = findViewById(R.id.content);
        content.setVisibility(View.VISIBLE);
        View navbar = findViewById(R.id.navbar);
        navbar.setVisibility(View.VISIBLE);
        // The tax id and tax amount are stored before the views are touched so that a later submit
        // forwards them.
        mTaxId = vestaTaxData.getTaxId();
        mTaxesAndFees = vestaTaxData.getTaxAmount();
        Double taxesAndFees = Double.parseDouble(mTaxesAndFees);
        Double pricePoint = Double.parseDouble(mPricePoint);
        // The total is the exact decimal sum of both strings, shown as a double. For example, price
        // "30" and taxes "1.5" give Double.toString(31.5) = "31.5". Either value being null or
        // non-numeric throws here.
        mTotalCharge = Double.toString(new BigDecimal(mTaxesAndFees)
                .add(new BigDecimal(mPricePoint)).doubleValue());

        TextView name = (TextView) findViewById(R.id.name);
        TextView zipCode = (TextView) findViewById(R.id.zip_code);
        TextView tvTerms = (TextView) findViewById(R.id.payment_terms_message);

        // Name on the card
        if (Utils.isBlank(mCardHolderName)) {
            name.setVisibility(View.GONE);
        } else {
            SpannableStringBuilder nameBuilder = new SpannableStringBuilder(name.getText());
            nameBuilder.append(" ").append(mCardHolderName);
            name.setText(nameBuilder);
        }

        // payment method codes: 101 credit card, 103 debit card, 102 check
        if (mPaymentMethod == 101) {
            // Zip Code
            SpannableStringBuilder zipCodeBuilder = new SpannableStringBuilder(zipCode.getText());
            zipCodeBuilder.append(" ").append(mZipCode);
            zipCode.setText(zipCodeBuilder);

            // Each payment branch picks its own terms string resource and fills its format
            // argument with the total, formatted by Utils.checkForCents.
            String termsCc = String.format(MyAccountApplication
                                                   .getResString(R.string.review_payments_terms_creditcard_message),
                                           Utils.checkForCents(mTotalCharge));
            tvTerms.setText(termsCc);
        } else if (mPaymentMethod == 103) {
            zipCode.setVisibility(View.GONE);
            String termsCc = String.format(MyAccountApplication
                                                   .getResString(R.string.review_payments_terms_debitcard_message),
                                           Utils.checkForCents(mTotalCharge));
            tvTerms.setText(termsCc);

        } else if (mPaymentMethod == 102) {
            // This branch hides the name row even if it was filled just above, so a check payment
            // never shows it.
            name.setVisibility(View.GONE);
            zipCode.setVisibility(View.GONE);

            String termsCc = String.format(MyAccountApplication
                                                   .getResString(R.string.review_payments_terms_check_message),
                                           Utils.checkForCents(mTotalCharge));
            tvTerms.setText(termsCc);
        }

        TextView paymentAmount = (TextView) findViewById(R.id.payment_amount);
        TextView paymentMethod = (TextView) findViewById(R.id.payment_method);
        TextView transactionType = (TextView) findViewById(R.id.transaction_type);
        TextView taxesAndFeesView = (TextView) findViewById(R.id.taxes_and_fees);
        TextView totalCharge = (TextView) findViewById(R.id.total_charge);

        // Payment Amount
        SpannableStringBuilder pmtAmtStrBuilder = new SpannableStringBuilder(paymentAmount
                                                                                     .getText());
        // The payment amount is the price point alone; taxes and the total get their own rows
        // below.
        pmtAmtStrBuilder.append(" ").append("$").append(Utils.checkForCents(mPricePoint));
        paymentAmount.setText(pmtAmtStrBuilder);

        // Taxes & fees
        SpannableStringBuilder taxesFeesStrBuilder = new SpannableStringBuilder(taxesAndFeesView
                                                                                        .getText());
        taxesFeesStrBuilder.append(" ").append("$").append(Utils.checkForCents(mTaxesAndFees));
        taxesAndFeesView.setText(taxesFeesStrBuilder);

        // Total
        SpannableStringBuilder totalStrBuilder = new SpannableStringBuilder(totalCharge.getText());
        totalStrBuilder.append(" ").append("$").append(Utils.checkForCents(mTotalCharge));
        totalCharge.setText(totalStrBuilder);

        // Tx Type
        SpannableStringBuilder typeStrBuilder = new SpannableStringBuilder(transactionType
                                                                                   .getText());
        // The transaction type is always the payment label, whatever the method.
        typeStrBuilder.append(" ").append(getString(R.string.transaction_type_payment));
        transactionType.setText(typeStrBuilder);

        // Payment method
        SpannableStringBuilder methodStrBuilder = new SpannableStringBuilder(paymentMethod
                                                                                     .getText());
        // The method label uses the display name from the extras, not the numeric code.
        methodStrBuilder.append(" ").append(mPaymentMethodDisplayName);
        paymentMethod.setText(methodStrBuilder);
    }

    /**
     * Content stays hidden but the navbar is made visible, and the loading view switches to the
     * error message.
     */
    private void displayErrorState(CharSequence errorMessage) {
        View content = findViewById(R.id.content);
        content.setVisibility(View.GONE);
        View navbar = findViewById(R.id.navbar);
        navbar.setVisibility(View.VISIBLE);
        // A blank server message falls back to the generic error string.
        CharSequence error = Utils.isBlank(errorMessage.toString()) ? (CharSequence) getString(R.string.error) : errorMessage;
        mLoadingView.setErrorState(error);
    }

    /**
     * Only one request is sent by this class, so requestType is not checked. A non-null error wins
     * over any data, and both outcomes are posted to mHandler rather than touching views here.
     */
    @Override
    public void onDataRequestFinished(DataObject.DataObjectType requestType, DataObject data,
            DataException error) {
        if (error != null) {
            mHandler.sendMessage(Message.obtain(mHandler, TAX_AND_FEES_ERROR, error));
        } else {
            mHandler.sendMessage(Message.obtain(mHandler, TAX_AND_FEES_SUCCESS, data));
        }
    }
}
