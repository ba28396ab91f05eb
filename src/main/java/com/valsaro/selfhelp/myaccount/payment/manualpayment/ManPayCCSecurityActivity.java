/*
 * Second card screen of the payment path. It shows the cardholder name and masked card number
 * carried forward, then collects the CVV, expiry, zip code, an optional SSN and a phone number for
 * VESTA. Extras decide which inputs show: CVV_REQ and SSN_REQ hide their fields when false or
 * absent, and the flow hides the phone field outside VESTA. The CVV input length is capped from
 * CVV_LENGTH_MAX. onNextClicked validates and forwards a new Bundle to the EasyPay terms, Vesta
 * terms or review terms screen depending on the flow.
 */
package com.valsaro.selfhelp.myaccount.payment.manualpayment;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.login.LoginActivity;
import com.valsaro.selfhelp.myaccount.easypay.EasyPayTermsConditionsActivity;
import com.valsaro.selfhelp.myaccount.payment.PaymentConstants;
import com.valsaro.selfhelp.myaccount.payment.vestarefill.VestaTermsConditionsActivity;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.view.control.PopupDialog;

/**
 * Payment flow. After the card holder's name and card number have been entered, this page collects the security
 * details such as CVV, expiration date and zip code.
 */
public class ManPayCCSecurityActivity extends Activity implements View.OnClickListener {
    /**
     * Both values are replaced in onCreate by getInt, which yields 0 for a missing key.
     */
    private int mCvvMinlength = 3;
    private int mCvvMaxlength = 4;
    /**
     * Both flags default to false when their extras are absent, which hides the field and skips
     * its validation.
     */
    private boolean mCvvRequired;
    private boolean mSSNRequired;
    private int mPaymentMethod;
    private String mPaymentAmt;
    private String mCardHolderName;
    private String mCardNumber;
    private String mPaymentMethodDisplayName;
    private int mPaymentFlow;
    private String mPricePointId;
    private String mPricePoint;
    private boolean mAsStoredPayment;
    private String mVestaAccountNumber;
    private String mVestaPaymentId;

    /**
     * Create the activity.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.manpay_cc_security_activity);

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
        } else {
            // pickup payment amt & payment flow.
            mPaymentFlow =  bundle.getInt(PaymentConstants.PAYMENT_FLOW, -1);
            // EASYPAY hides the amount and date lines, so mPaymentAmt stays null and is forwarded
            // as null.
            if (mPaymentFlow == PaymentConstants.EASYPAY) {
                TextView textView =  (TextView)findViewById(R.id.title);
                textView.setText(R.string.easypay_setup_title);
                findViewById(R.id.payment_amount).setVisibility(View.GONE);
                findViewById(R.id.payment_date).setVisibility(View.GONE);
            } else {
                // Unlike the entry screen, the amount is appended here without a blank check.
                mPaymentAmt = bundle.getString(PaymentConstants.AMOUNT);
                TextView tvPaymentAmt = (TextView)findViewById(R.id.payment_amount);
                SpannableStringBuilder sb =  new SpannableStringBuilder(tvPaymentAmt.getText());
                sb.append(" ").append(getString(R.string.currency_symbol)).append(Utils.checkForCents(mPaymentAmt));
                tvPaymentAmt.setText(sb);

                TextView tvPaymentDate = (TextView)findViewById(R.id.payment_date);
                SpannableStringBuilder sb1 = new SpannableStringBuilder(tvPaymentDate.getText());
                sb1.append(" ").append(Utils.getCurrentDate());
                tvPaymentDate.setText(sb1);
            }

            // The phone row is visible only for VESTA, and onNextClicked validates it only for
            // VESTA.
            if (mPaymentFlow != PaymentConstants.VESTA) {
               TextView tv = (TextView) findViewById(R.id.phonenumber_header);
                tv.setVisibility(View.GONE);
                EditText et = (EditText) findViewById(R.id.phonenumber_entry);
                et.setVisibility(View.GONE);
            }

            // populate the cardholder's name and card number.
            mCardHolderName = bundle.getString(PaymentConstants.NAME);
            TextView tvCardHolderName = (TextView)findViewById(R.id.cc_name);
            // A blank name hides the whole row instead of showing an empty label.
            if (Utils.isBlank(mCardHolderName)) {
                tvCardHolderName.setVisibility(View.GONE);
            } else {
                SpannableStringBuilder sb = new SpannableStringBuilder(tvCardHolderName.getText());
                sb.append(" ").append(mCardHolderName);
                tvCardHolderName.setText(sb);
            }
            // The full number is kept only to forward; the screen shows the masked display name.
            mCardNumber = bundle.getString(PaymentConstants.ACCOUNT_NUMBER);
            mPaymentMethodDisplayName = bundle.getString(PaymentConstants.PAYMENT_METHOD_DISPLAY_NAME);
            TextView tvCardNumber = (TextView)findViewById(R.id.cc_number);
            SpannableStringBuilder sb = new SpannableStringBuilder(tvCardNumber.getText());
            sb.append(" ").append(mPaymentMethodDisplayName);
            tvCardNumber.setText(sb);

            mCvvMinlength = bundle.getInt(PaymentConstants.CVV_LENGTH_MIN);
            mCvvMaxlength = bundle.getInt(PaymentConstants.CVV_LENGTH_MAX);

            // Set the max length on CVV
            InputFilter[] FilterArray = new InputFilter[1];
            // LengthFilter stops typing past the maximum, but the minimum is enforced only when
            // Next runs isCvvValid.
            FilterArray[0] = new InputFilter.LengthFilter(mCvvMaxlength);
            EditText etCvvEdit = (EditText) findViewById(R.id.cvv_edit);
            etCvvEdit.setFilters(FilterArray);


            mCvvRequired = bundle.getBoolean(PaymentConstants.CVV_REQ);
            mSSNRequired = bundle.getBoolean(PaymentConstants.SSN_REQ);
            // getInt with no default reads a missing method as 0, not -1 as on the entry screen.
            mPaymentMethod =bundle.getInt(PaymentConstants.PAYMENT_METHOD);
            if (!mSSNRequired) {
                View cc = findViewById(R.id.ssn_edit);
                cc.setVisibility(View.GONE);
                View tv = findViewById(R.id.ssn_tv);
                tv.setVisibility(View.GONE);
            }
            if (!mCvvRequired) {
                View cc = findViewById(R.id.cvv_edit);
                cc.setVisibility(View.GONE);
                View tv = findViewById(R.id.cvv_tv);
                tv.setVisibility(View.GONE);
            }
            mPricePointId = bundle.getString(PaymentConstants.VESTA_PRICE_POINT_ID);
            mPricePoint = bundle.getString(PaymentConstants.VESTA_PRICE_POINT);

            // save the parameters.
            mAsStoredPayment = bundle.getBoolean(PaymentConstants.ASSTOREDPAYMENT);

            mVestaAccountNumber = bundle.getString(PaymentConstants.VESTA_ACCOUNT_NUMBER);
            mVestaPaymentId = bundle.getString(PaymentConstants.VESTA_PAYMENT_ID);


            // Prepare back button.
            View backbutton = findViewById(R.id.back_btn);
            backbutton.setOnClickListener(this);

            // Prepare next button.
            View nextbutton = findViewById(R.id.next_btn);
            nextbutton.setOnClickListener(this);
        }
    }

    /**
     * Handle the onClick for back & next button
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.back_btn:
            finish();
            break;
        case R.id.next_btn:
            onNextClicked();
            break;
        }
    }

    /**
     * Validate the data we got. If it is good then proceed to next activity.
     */
    private void onNextClicked() {

        // All views are read even when hidden, so a hidden CVV field is still read and forwarded
        // as its current text.
        EditText etCVV = (EditText)findViewById(R.id.cvv_edit);
        EditText etMM = (EditText)findViewById(R.id.credit_card_expiration_mm);
        EditText etYYYY = (EditText)findViewById(R.id.credit_card_expiration_yy);
        EditText etZipCode = (EditText)findViewById(R.id.credit_card_zipcode);
        EditText etPhoneNumber = (EditText)findViewById(R.id.phonenumber_entry);

        String cvv = etCVV.getText().toString();
        String mm = etMM.getText().toString();
        String yyyy = etYYYY.getText().toString();
        String zipcode = etZipCode.getText().toString();
        // The SSN and phone start empty and stay empty unless their checks run; the Vesta branch
        // forwards them either way.
        String ssn = "";
        String phoneNumber = "";

        // The SSN check runs first and returns early. The CVV (only when required), expiry and zip
        // checks follow as one chain, so only the first failure shows.
        if (mSSNRequired) {
            EditText etSSN = (EditText)findViewById(R.id.ssn_edit);
            ssn = etSSN.getText().toString();

            if (!Utils.isSSNLast4Valid(ssn)) {
                showError(R.string.credit_card_validation_warning, R.string.you_must_enter_ssn);
                return;
            }
        }

        if (mCvvRequired && !Utils.isCvvValid(cvv, mCvvMinlength, mCvvMaxlength)) {
            showError(R.string.credit_card_validation_warning, R.string.you_must_enter_cvv_number);
        } else if (!Utils.isCCExpirationDateValid(mm, yyyy)) {
            showError(R.string.credit_card_validation_warning, R.string.you_must_enter_mm_yy);
        } else if (!Utils.isZipCodeValid(zipcode)) {
            showError(R.string.credit_card_validation_warning, R.string.you_must_enter_zipcode);
        } else {
            // The phone number is checked last and only for VESTA, after every other field has
            // passed.
            if (mPaymentFlow == PaymentConstants.VESTA) {
                phoneNumber = etPhoneNumber.getText().toString();
                if (!Utils.isTenDigitPhoneNumberValid(phoneNumber)) {
                    showError(R.string.credit_card_validation_warning, R.string.you_must_enter_phone_number);
                    return;
                }
            }
            // The bundle is rebuilt from fields and inputs. Price point, stored-payment flag,
            // Vesta ids, SSN and phone are added only in the VESTA branch.
            Bundle bundle = new Bundle();
            // save the parameters.
            bundle.putString(PaymentConstants.AMOUNT, mPaymentAmt);
            bundle.putString(PaymentConstants.NAME, mCardHolderName);
            bundle.putString(PaymentConstants.ACCOUNT_NUMBER, mCardNumber);
            bundle.putInt(PaymentConstants.PAYMENT_METHOD, mPaymentMethod);
            bundle.putString(PaymentConstants.PAYMENT_METHOD_DISPLAY_NAME, mPaymentMethodDisplayName);

            bundle.putString(PaymentConstants.CVV, cvv);
            bundle.putString(PaymentConstants.ZIPCODE, zipcode);

            bundle.putInt(PaymentConstants.PAYMENT_FLOW, mPaymentFlow);

            bundle.putString(PaymentConstants.EXPDATE_MONTH, mm);
            bundle.putString(PaymentConstants.EXPDATE_YEAR, yyyy);

            // The flow picks the next screen: EASYPAY and VESTA each have their own terms screen,
            // and every other flow goes to review terms.
            if (mPaymentFlow == PaymentConstants.EASYPAY) {
                LoginActivity.showSecureActivity(this, EasyPayTermsConditionsActivity.class, bundle, false);
            } else if (mPaymentFlow == PaymentConstants.VESTA) {
                bundle.putString(PaymentConstants.VESTA_PRICE_POINT_ID, mPricePointId);
                bundle.putString(PaymentConstants.VESTA_PRICE_POINT, mPricePoint);
                bundle.putBoolean(PaymentConstants.ASSTOREDPAYMENT, mAsStoredPayment);

                bundle.putString(PaymentConstants.VESTA_ACCOUNT_NUMBER, mVestaAccountNumber);
                bundle.putString(PaymentConstants.VESTA_PAYMENT_ID, mVestaPaymentId);
                bundle.putString(PaymentConstants.SSN, ssn);
                bundle.putString(PaymentConstants.VESTA_PHONE_NUMBER, phoneNumber);
                LoginActivity.showSecureActivity(this, VestaTermsConditionsActivity.class, bundle, false);
            } else {
                LoginActivity.showSecureActivity(this, ManPayReviewTermsActivity.class, bundle, false);
            }
        }
    }

    /**
     * The popup message is the container format string filled with the specific error text.
     */
    private void showError(int errorStringContainer, int actualError) {
        String message = String.format(MyAccountApplication.getResString(errorStringContainer), MyAccountApplication.getResString(actualError));
        PopupDialog.create(this,  MyAccountApplication.getResString(R.string.error), R.drawable.icon_info,  message,
                MyAccountApplication.getResString(R.string.close), null, null, null, null, true);
    }
}
