/*
 * Submits a single refill payment as soon as the screen opens, then shows either a receipt or an
 * error. onCreate reads the card, amount and pricing details from the intent extras and builds an
 * MMYY expiry string. It then calls DataManager.sendVestaPayment with an argument set chosen by
 * the payment method code. onDataRequestFinished posts the outcome to mHandler, which dispatches
 * to displaySuccessState or one of the two displayErrorState overloads. Each of those records a
 * transaction metric tagged by mAsStoredPayment. The Back key and the Done button leave in the
 * same way, steered by mUserEntryError.
 */
package com.valsaro.selfhelp.myaccount.payment.vestarefill;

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
import com.valsaro.selfhelp.data.model.VestaPaymentData;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.BaseActivity;
import com.valsaro.selfhelp.view.control.LoadingView;

public class VestaConfirmationActivity extends Activity implements DataRequest.DataRequestCallback, View.OnClickListener {

    private static final int VESTA_MAKE_PAYMENT_SUCCESS = 1;

    private static final int VESTA_MAKE_PAYMENT_ERROR = 2;

    private static final int VESTA_MAKE_PAYMENT_EXCEPTION = 3;

    private LoadingView mLoadingView;

    private String mPaymentAmount;

    private String mCardNumber;

    private String mCVV;

    private String mZipCode;

    private String mExpDateMonth;

    private String mExpDateYear;

    private int mPaymentMethod;

    private String mPaymentMethodDisplayName;

    private boolean mAsStoredPayment;

    /**
     * set when the payment failed because of a user entry error
     */
    private boolean mUserEntryError = false;

    /**
     * The handler's message codes decide which display method runs. A successful payment carries
     * VestaPaymentData, a declined payment carries VestaPaymentData, and a request failure carries
     * the user message as a CharSequence.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case VESTA_MAKE_PAYMENT_SUCCESS:
                    // if you got your data successfully just stop loading
                    displaySuccessState((VestaPaymentData) msg.obj);
                    break;

                case VESTA_MAKE_PAYMENT_ERROR:
                    // if there is any error display error message
                    displayErrorState((VestaPaymentData) msg.obj);
                    break;

                case VESTA_MAKE_PAYMENT_EXCEPTION:
                    // if there is any error display error message
                    displayErrorState((CharSequence) msg.obj);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle oExtras = getIntent().getExtras();

        // Without extras there is nothing to pay, so the activity closes and returns before any
        // view is set.
        if (oExtras == null) {
            finish();
            return;
        } else {
            mPaymentAmount = oExtras.getString("com.valsaro.selfhelp.Amount");
            mCardNumber = oExtras.getString("com.valsaro.selfhelp.AccountNumber");
            mCVV = oExtras.getString("com.valsaro.selfhelp.CVV");
            mZipCode = oExtras.getString("com.valsaro.selfhelp.zipcode");
            mExpDateMonth = oExtras.getString("com.valsaro.selfhelp.expdate_month");
            mExpDateYear = oExtras.getString("com.valsaro.selfhelp.expdate_year");
            mPaymentMethod = oExtras.getInt("com.valsaro.selfhelp.PaymentMethod");
            mPaymentMethodDisplayName = oExtras.getString("com.valsaro.selfhelp.PaymentMethodDisplayName");

            final String vestaAcctNum = oExtras.getString("com.valsaro.selfhelp.Vesta_Account");
            final String ssnNum = oExtras.getString("com.valsaro.selfhelp.ssn");

            String vestaPaymentId = oExtras.getString("com.valsaro.selfhelp.VestaPaymentId");
            String pricePoint = oExtras.getString("com.valsaro.selfhelp.PricePoint");
            String priceId = oExtras.getString("com.valsaro.selfhelp.PricePointId");
            final String tax = oExtras.getString("com.valsaro.selfhelp.VestaPaymentTax");
            final String taxId = oExtras.getString("com.valsaro.selfhelp.VestaPaymentTaxId");
            // When true, the payment uses stored details: the card number is sent empty and
            // metrics are tagged "STP" instead of "MANPAY".
            mAsStoredPayment = oExtras.getBoolean("com.valsaro.selfhelp.AsStoredPayment");
            String phonNum = oExtras.getString("com.valsaro.selfhelp.VestaPhoneNumber");

            setContentView(R.layout.vesta_confirmation_activity);
            // The receipt and navigation bar stay hidden until a result arrives, so only the
            // loading view is visible while the payment is in flight.
            findViewById(R.id.content).setVisibility(View.GONE);
            findViewById(R.id.navbar).setVisibility(View.GONE);
            findViewById(R.id.done_btn).setOnClickListener(this);
            WiFiMonitor.onResume();
            // format of exp date MMYY
            String expDate = "";
            // Both parts must be non-blank and numeric, and the year needs at least four
            // characters for substring(2, 4). For example, month "7" and year "2027" give "0727".
            // If either part is blank, an empty expiry string is sent.
            if (!Utils.isBlank(mExpDateMonth) && !Utils.isBlank(mExpDateYear)) {
                expDate = String.format("%02d%02d", Integer.parseInt(mExpDateMonth), Integer.parseInt(mExpDateYear.substring(2, 4)));
            }
            String cardNumber = "";
            if (!mAsStoredPayment) {
                cardNumber = mCardNumber;
            }
            // Code 101 sends full card data plus the phone number. Code 103 sends the same data
            // with an empty phone number. Code 102 sends "ECP" and empties the SSN, expiry, CVV
            // and phone number. Any other code closes the screen without sending anything.
            if (mPaymentMethod == 101) {
                DataManager.sendVestaPayment(this, vestaPaymentId, vestaAcctNum, cardNumber, "CCP", ssnNum, expDate, mCVV, mZipCode, pricePoint, priceId, taxId, tax,
                        phonNum);
            } else if (mPaymentMethod == 103) {

                DataManager.sendVestaPayment(this, vestaPaymentId, vestaAcctNum, cardNumber, "CCP", ssnNum, expDate, mCVV, mZipCode, pricePoint, priceId, taxId, tax, "");
            } else if (mPaymentMethod == 102) {
                DataManager.sendVestaPayment(this, vestaPaymentId, vestaAcctNum, cardNumber, "ECP", "", "", "", mZipCode, pricePoint, priceId, taxId, tax, "");
            } else {
                finish();
                return;// return from here because invalid call come on this activity;
            }

            // This is reached only after a request has been sent. The handler messages run later
            // on the main looper, so mLoadingView is set before any display method uses it.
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
        boolean didHandle = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // After a user entry error, the screen just closes, leaving the user on whatever
            // activity is underneath. In every other case it opens the billing tab first. The Back
            // key is always consumed here.
            if (mUserEntryError) {
                finish();
            } else {
                BaseActivity.showTab(this, "com.valsaro.intent.action.billing");
                finish();
            }
            didHandle = true;
        }

        if (!didHandle) {
            didHandle = super.onKeyDown(keyCode, event);
        }
        return didHandle;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done_btn:
                // Same exit rule as the Back key. The button's label was changed to "back" when
                // mUserEntryError was set.
                if (mUserEntryError) {
                    finish();
                } else {
                    BaseActivity.showTab(this, "com.valsaro.intent.action.billing");
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataRequestFinished(DataObject.DataObjectType dataObjectType, DataObject data, DataException error) {
        // A request failure passes only its user message onward. Without an error, the returned
        // data is treated as VestaPaymentData, and its isSuccessfull flag decides between the
        // success and the declined path.
        if (error != null) {
            mHandler.sendMessage(Message.obtain(mHandler, VESTA_MAKE_PAYMENT_EXCEPTION, error.getUserMessage()));
        } else {
            VestaPaymentData vestaPaymentData = (VestaPaymentData) data;
            if (vestaPaymentData.isSuccessfull()) {
                mHandler.sendMessage(Message.obtain(mHandler, VESTA_MAKE_PAYMENT_SUCCESS, vestaPaymentData));
            } else {
                mHandler.sendMessage(Message.obtain(mHandler, VESTA_MAKE_PAYMENT_ERROR, vestaPaymentData));
            }
        }
    }

    private void displaySuccessState(VestaPaymentData data) {
        mLoadingView.hide();
        findViewById(R.id.content).setVisibility(View.VISIBLE);
        findViewById(R.id.navbar).setVisibility(View.VISIBLE);

        if (mAsStoredPayment) {
            // The metric tag depends on how the payment was made: "STP" for stored details,
            // "MANPAY" for manually entered ones.
            Metrics.addTransactionMetric("STP", "", "success", "VESTA");
        } else {
            Metrics.addTransactionMetric("MANPAY", "", "success", "VESTA");
        }

        // These three caches are cleared so that the bill summary, payment history and payment
        // info screens fetch fresh data that includes this payment.
        DataManager.clearCache(DataObject.DataObjectType.BILL_SUMMARY_DATA);
        DataManager.clearCache(DataObject.DataObjectType.PAYMENT_HISTORY_DATA);
        DataManager.clearCache(DataObject.DataObjectType.PAYMENT_INFO_DATA);

        TextView authorizationNumberTV = (TextView) findViewById(R.id.authorization);
        TextView transactionDateTV = (TextView) findViewById(R.id.transaction_date);
        TextView tvPaymentAmount = (TextView) findViewById(R.id.payment_amount);
        TextView tvPaymentMethod = (TextView) findViewById(R.id.payment_method);
        TextView tvTransactionType = (TextView) findViewById(R.id.transaction_type);

        // The authorization line is hidden when there is no confirmation number. Otherwise the
        // number is appended after the label text.
        if (Utils.isNotBlank(data.getConfirmationNumber())) {
            SpannableStringBuilder ssbAuth = new SpannableStringBuilder(authorizationNumberTV.getText());
            ssbAuth.append(" ").append(data.getConfirmationNumber());
            authorizationNumberTV.setText(ssbAuth);
        } else {
            authorizationNumberTV.setVisibility(View.GONE);
        }

        SpannableStringBuilder ssbDate = new SpannableStringBuilder(transactionDateTV.getText());
        // The transaction date shown is the device's current date from Utils.getCurrentDate, not a
        // date taken from the payment response.
        ssbDate.append(" ").append(Utils.getCurrentDate());
        transactionDateTV.setText(ssbDate);

        SpannableStringBuilder ssbPaymentAmount = new SpannableStringBuilder(tvPaymentAmount.getText());
        // The amount comes from the intent extra, not from the response. It gets a literal "$" and
        // goes through Utils.checkForCents.
        ssbPaymentAmount.append(" ").append("$").append(Utils.checkForCents(mPaymentAmount));
        tvPaymentAmount.setText(ssbPaymentAmount);

        SpannableStringBuilder ssbPaymentMethod = new SpannableStringBuilder(tvTransactionType.getText());
        ssbPaymentMethod.append(" ").append(getString(R.string.transaction_type_payment));
        tvTransactionType.setText(ssbPaymentMethod);

        ssbPaymentMethod = new SpannableStringBuilder(tvPaymentMethod.getText());
        ssbPaymentMethod.append(" ").append(mPaymentMethodDisplayName);
        tvPaymentMethod.setText(ssbPaymentMethod);
    }

    private void displayErrorState(VestaPaymentData data) {
        findViewById(R.id.content).setVisibility(View.GONE);
        findViewById(R.id.navbar).setVisibility(View.VISIBLE);
        String errorMessage;
        // The response code selects the message. Only code "1004" sets mUserEntryError and
        // relabels Done to back. Code "1005" depends on the prepaid and flexpay flags, and
        // anything unmatched falls back to the generic system error message.
        if ("1001".equals(data.getResponseCode())) {
            errorMessage = getString(R.string.vesta_error_response_1001);
        } else if ("1002".equals(data.getResponseCode())) {
            errorMessage = getString(R.string.vesta_error_response_1002);
        } else if ("1003".equals(data.getResponseCode())) {
            errorMessage = getString(R.string.vesta_error_response_1003);
        } else if ("1004".equals(data.getResponseCode())) {
            errorMessage = getString(R.string.vesta_error_response_1004);
            mUserEntryError = true;
            Button doneButton = ((Button) findViewById(R.id.done_btn));
            doneButton.setText(R.string.back);
        } else if ("1005".equals(data.getResponseCode())) {
            if (data.isPrePaid()) {
                errorMessage = getString(R.string.vesta_error_response_1005_prepaid);
            } else if (data.isFlexpay()) {
                errorMessage = getString(R.string.vesta_error_response_1005_flexpay);
            } else {
                errorMessage = getString(R.string.submit_payment_error_msg_system_error);
            }
        } else {
            errorMessage = getString(R.string.submit_payment_error_msg_system_error);
        }
        // The error metric has "VESTA:" followed by the chosen message text, so its detail field
        // changes with the response code.
        if (mAsStoredPayment) {
            Metrics.addTransactionMetric("STP", "", "error", "VESTA" + ":" + errorMessage);
        } else {
            Metrics.addTransactionMetric("MANPAY", "", "error", "VESTA" + ":" + errorMessage);
        }
        mLoadingView.setErrorState(errorMessage);
    }

    /**
     * Handles a request failure, as opposed to a declined payment. mUserEntryError is left
     * unchanged, so leaving afterwards still opens the billing tab.
     */
    private void displayErrorState(CharSequence errorMessage) {
        findViewById(R.id.content).setVisibility(View.GONE);
        findViewById(R.id.navbar).setVisibility(View.VISIBLE);

        String errorMsg = getString(R.string.submit_payment_error_msg_system_error);// a failed request always shows the generic system error message

        if (mAsStoredPayment) {
            Metrics.addTransactionMetric("STP", "", "error", "VESTA" + ":" + errorMsg);
        } else {
            Metrics.addTransactionMetric("MANPAY", "", "error", "VESTA" + ":" + errorMsg);
        }

        mLoadingView.setErrorState(errorMsg);
    }

}
