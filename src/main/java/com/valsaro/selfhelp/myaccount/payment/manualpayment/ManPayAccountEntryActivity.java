/*
 * First screen of the manual payment and EasyPay setup path. onCreate copies the flow, method,
 * amount and pass-through values from the intent extras into fields and shows either the card
 * inputs or the checking inputs. onNextClicked then validates the visible inputs and builds a new
 * Bundle for the next screen. Card entries go on to ManPayCardValidationActivity. Checking entries
 * go to the EasyPay terms screen when the flow is EASYPAY, and to the review terms screen
 * otherwise.
 */
package com.valsaro.selfhelp.myaccount.payment.manualpayment;

import android.app.Activity;
import android.os.Bundle;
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
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.view.control.PopupDialog;

/**
 * Entry screen to collect the account details.
 */
public class ManPayAccountEntryActivity extends Activity implements View.OnClickListener {
    /**
     * These fields are set once in onCreate and read only by onNextClicked. The card branch
     * forwards all of them, but the checking branch forwards only the amount, method and flow.
     */
    private boolean mAsStoredPayment;
    private String mPaymentAmt;
    private int mPaymentMethod;
    private String  mPricePointId;
    /**
     * This is -1 when the extra is absent, which matches no flow constant.
     */
    private int mPaymentFlow;
    private String mPricePoint;
    private String mVestaAccountNumber;
    private String mVestaPaymentId;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.manpay_accountentry_activity);

        Bundle bundle = getIntent().getExtras();
        // Without extras there is nothing to show, so the screen closes and the else keeps the
        // rest of setup from running.
        if (bundle == null) {
            finish();
        } else {

            mPaymentFlow =  bundle.getInt(PaymentConstants.PAYMENT_FLOW, -1);
            // EASYPAY hides the amount and date lines and never reads AMOUNT, so mPaymentAmt stays
            // null and is forwarded as null.
            if (mPaymentFlow == PaymentConstants.EASYPAY) {
                TextView textView =  (TextView)findViewById(R.id.title);
                textView.setText(R.string.easypay_setup_title);
                findViewById(R.id.payment_amount).setVisibility(View.GONE);
                findViewById(R.id.payment_date).setVisibility(View.GONE);
            } else {
                mPaymentAmt = bundle.getString(PaymentConstants.AMOUNT);
                // The amount is appended to the label's existing layout text after a space and the
                // currency symbol, and only when it is non-blank.
                if (Utils.isNotBlank(mPaymentAmt)) {
                    TextView tvPaymentAmt = (TextView) findViewById(R.id.payment_amount);
                    SpannableStringBuilder sb =  new SpannableStringBuilder(tvPaymentAmt.getText());
                    sb.append(" ").append(getString(R.string.currency_symbol)).append(Utils.checkForCents(mPaymentAmt));
                    tvPaymentAmt.setText(sb);
                }

                TextView tvPaymentDate = (TextView)findViewById(R.id.payment_date);
                SpannableStringBuilder sb = new SpannableStringBuilder(tvPaymentDate.getText());
                sb.append(" ").append(Utils.getCurrentDate());
                tvPaymentDate.setText(sb);
            }

            //Check if it is credit card or checking account
            mPaymentMethod = bundle.getInt(PaymentConstants.PAYMENT_METHOD, -1);
            // The method decides which input group stays visible. Any other value, including -1
            // for a missing extra, closes the screen.
            if (mPaymentMethod == PaymentConstants.CREDIT_CARD) {
                View checking = findViewById(R.id.checking_list);
                checking.setVisibility(View.GONE);
            } else if (mPaymentMethod == PaymentConstants.CHECKING) {
                View cc = findViewById(R.id.cc_list);
                cc.setVisibility(View.GONE);
            } else {
                // finish() does not end onCreate, so the return stops setup before the buttons get
                // their listeners.
                finish();return;
            }
            mPricePointId = bundle.getString(PaymentConstants.VESTA_PRICE_POINT_ID);
            mPricePoint = bundle.getString(PaymentConstants.VESTA_PRICE_POINT);

            // save the parameters.
            mAsStoredPayment = bundle.getBoolean(PaymentConstants.ASSTOREDPAYMENT);

            mVestaAccountNumber = bundle.getString(PaymentConstants.VESTA_ACCOUNT_NUMBER);
            mVestaPaymentId = bundle.getString(PaymentConstants.VESTA_PAYMENT_ID);

            // Initiate the buttons
            View backbutton = findViewById(R.id.back_btn);
            // The activity listens to both buttons, and onClick tells them apart by view id.
            backbutton.setOnClickListener(this);
            View nextbutton = findViewById(R.id.next_btn);
            nextbutton.setOnClickListener(this);


        }
    }

    @Override
    public void onClick(final View v) {
        // Clicks on any other view id fall through and do nothing.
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
     * Checks run in order, and the first failure shows a single popup and leaves the user on this
     * screen.
     */
    private void onNextClicked() {
        if (mPaymentMethod == PaymentConstants.CREDIT_CARD) {
            EditText etName = (EditText)findViewById(R.id.cc_name);
            EditText etAccount = (EditText)findViewById(R.id.cc_number);

            String name = etName.getText().toString();
            String accountNumber = etAccount.getText().toString();

            // The name is checked before the card number, so an empty form reports only the
            // missing name.
            if (Utils.isBlank(name)) {
                showError(R.string.credit_card_validation_warning, R.string.you_must_enter_name);
            } else if (!Utils.isCreditCardValid(accountNumber)) {
                showError(R.string.credit_card_validation_warning, R.string.you_must_enter_valid_card_number);
            } else {
                // A new Bundle is built instead of reusing the incoming extras, so only the keys
                // put here reach the next screen.
                Bundle bundle = new Bundle();
                // save the parameters.

                // First save the parameters we got from previous activity.
                bundle.putString(PaymentConstants.AMOUNT, mPaymentAmt);
                bundle.putInt(PaymentConstants.PAYMENT_METHOD, mPaymentMethod);

                // save the parameters we just got on this activity
                bundle.putString(PaymentConstants.NAME, name);
                bundle.putString(PaymentConstants.ACCOUNT_NUMBER, accountNumber);
                // The display text is a leading space, an asterisk and the result of
                // Utils.getLastnCharacters(accountNumber, 4).
                String cardDisplayName =  " *" + Utils.getLastnCharacters(accountNumber, 4);
                bundle.putString(PaymentConstants.PAYMENT_METHOD_DISPLAY_NAME, cardDisplayName);

                bundle.putInt(PaymentConstants.PAYMENT_FLOW, mPaymentFlow);
                bundle.putString(PaymentConstants.VESTA_PRICE_POINT_ID, mPricePointId);
                bundle.putString(PaymentConstants.VESTA_PRICE_POINT, mPricePoint);
                bundle.putBoolean(PaymentConstants.ASSTOREDPAYMENT, mAsStoredPayment);

                bundle.putString(PaymentConstants.VESTA_ACCOUNT_NUMBER, mVestaAccountNumber);
                bundle.putString(PaymentConstants.VESTA_PAYMENT_ID, mVestaPaymentId);
                LoginActivity.showSecureActivity(this, ManPayCardValidationActivity.class, bundle, false);
            }
        } else {
            // Checking branch: any method that survived onCreate and is not CREDIT_CARD is
            // CHECKING.
            EditText etName = (EditText)findViewById(R.id.check_name);
            EditText etAccount = (EditText)findViewById(R.id.check_account);
            EditText etRouting = (EditText)findViewById(R.id.check_routing);

            String name = etName.getText().toString();
            String accountNumber = etAccount.getText().toString();
            String routing = etRouting.getText().toString();

            // Validation order is name, then routing number, then account number, so each error
            // names only the first bad field.
            if (Utils.isBlank(name)) {
                showError(R.string.bank_account_validation_warning, R.string.you_must_enter_bank_account_name);
            } else if (!Utils.isBankRoutingNumberValid(routing)) {
                showError(R.string.bank_account_validation_warning, R.string.you_must_enter_9_digit_routing_number);
            } else if (Utils.isBlank(accountNumber)) {
                showError(R.string.bank_account_validation_warning, R.string.you_must_enter_account_number);
            } else {
                // This bundle carries no price point, stored-payment flag or Vesta values, so the
                // next screens receive none of those keys.
                Bundle bundle = new Bundle();
                // save the parameters.

                // First save the parameters we got from previous activity.
                bundle.putString(PaymentConstants.AMOUNT, mPaymentAmt);
                bundle.putInt(PaymentConstants.PAYMENT_METHOD, mPaymentMethod);

                // save the parameters we just got on this activity
                bundle.putString(PaymentConstants.NAME, name);
                bundle.putString(PaymentConstants.ACCOUNT_NUMBER, accountNumber);
                bundle.putString(PaymentConstants.ROUTING_NUMBER, routing);
                bundle.putInt(PaymentConstants.PAYMENT_FLOW, mPaymentFlow);

                // The label is the bank-account string, a space, the ending-in string, two spaces,
                // an asterisk and the last characters of the account number.
                String cardDisplayName = getString(R.string.bank_account) + " " + getString(R.string.ending_in) + "  *" + Utils.getLastnCharacters(accountNumber, 4);
                bundle.putString(PaymentConstants.PAYMENT_METHOD_DISPLAY_NAME, cardDisplayName);

                // EASYPAY goes to the EasyPay terms screen with true as the final argument; every
                // other flow goes to the review terms screen with false.
                if (mPaymentFlow == PaymentConstants.EASYPAY) {
                    LoginActivity.showSecureActivity(this, EasyPayTermsConditionsActivity.class, bundle, true);
                } else {
                    LoginActivity.showSecureActivity(this, ManPayReviewTermsActivity.class, bundle, false);
                }
            }
        }

    }


    /**
     * The container string is a format pattern that receives the specific error text as its only
     * argument; a pattern without a placeholder drops that text.
     */
    private void showError(int errorStringContainer, int actualError) {
        String message = String.format(MyAccountApplication.getResString(errorStringContainer), MyAccountApplication.getResString(actualError));
        PopupDialog.create(this,  MyAccountApplication.getResString(R.string.error), R.drawable.icon_info,  message,
                MyAccountApplication.getResString(R.string.close), null, null, null, null, true);
    }
}
