/*
 * Looks up the card behind an account number and sends the user on to the next payment screen that
 * fits the lookup result. onCreate reads the intent extras, shows a loading view and starts one of
 * two DataManager lookups, chosen by a payment flow code. The lookup result comes back through
 * onDataRequestFinished, which only posts it to mHandler, so the display methods run on the
 * handler's thread. On success the stored extras are passed on to another activity and this one
 * finishes. On failure the loading view shows the error and the screen stays open.
 */
package com.valsaro.selfhelp.myaccount.payment.manualpayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.model.PaymentCardLookupData;
import com.valsaro.selfhelp.data.model.VestaCreditCardLookupData;
import com.valsaro.selfhelp.myaccount.easypay.EasyPayTermsConditionsActivity;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.control.LoadingView;

public class ManPayCardValidationActivity extends Activity implements DataRequest.DataRequestCallback {
    /**
     * Message codes for mHandler. Both error codes lead to the same displayErrorState call.
     */
    private static final int PAYMENT_CARD_LOOKUP_RECEIVED_DATA = 1;
    private static final int PAYMENT_CARD_LOOKUP_ERROR = 2;
    private static final int VESTA_PAYMENT_CARD_LOOKUP_RECEIVED_DATA = 3;
    private static final int VESTA_PAYMENT_CARD_LOOKUP_ERROR = 4;
    /**
     * Flow code read from the extras. It defaults to -1 when absent, which matches no branch in
     * onCreate, so the activity finishes.
     */
    private int mPaymentFlow;
    private boolean mAsStoredPayment;
    /**
     * Copied from the extras in onCreate and passed on unchanged to whichever activity comes next.
     */
    private String mAccountNumber, mPaymentAmount, mCardName, mPricePointId, mPricePoint ;
    private LoadingView mLoadingView;
    private String mVestaAccountNumber,mVestaPaymentId;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage can touch views. Each cast relies on the obj that the matching
     * on...RequestFinished method put into the message.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch(msg.what) {
                case PAYMENT_CARD_LOOKUP_RECEIVED_DATA:
                    displayCCConfirmation((PaymentCardLookupData) msg.obj);
                    break;
                case PAYMENT_CARD_LOOKUP_ERROR:
                    displayErrorState((DataException) msg.obj);
                    break;
                case VESTA_PAYMENT_CARD_LOOKUP_RECEIVED_DATA:
                    displayVestaCCConfirmation((VestaCreditCardLookupData) msg.obj);
                    break;
                case VESTA_PAYMENT_CARD_LOOKUP_ERROR:
                    displayErrorState((DataException) msg.obj);
                    break;
            }
        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Bundle bundle = getIntent().getExtras();

        // With no extras the activity finishes at once. The else branch then skips the layout, so
        // mLoadingView is never set and no request is made.
        if(bundle == null) {
            finish();
        } else {
            mAccountNumber = bundle.getString("com.valsaro.selfhelp.AccountNumber");
            mPaymentAmount = bundle.getString("com.valsaro.selfhelp.Amount");
            mCardName = bundle.getString("com.valsaro.selfhelp.Name");
            mPricePointId = bundle.getString("com.valsaro.selfhelp.PricePointId");
            mPricePoint = bundle.getString("com.valsaro.selfhelp.PricePoint");
            mAsStoredPayment = bundle.getBoolean("com.valsaro.selfhelp.AsStoredPayment");
            mVestaAccountNumber = bundle.getString("com.valsaro.selfhelp.Vesta_Account");
            mVestaPaymentId = bundle.getString("com.valsaro.selfhelp.VestaPaymentId");
            
            setContentView(R.layout.manpay_cardvalidation_activity);

            WiFiMonitor.onResume();
            mLoadingView = (LoadingView)findViewById(R.id.loading_view);
            // The processing state is set before any request starts, so it is already showing
            // while the lookup runs.
            mLoadingView.setLoadingState(R.string.processing, R.string.loading_timeout);

            mPaymentFlow = bundle.getInt("com.valsaro.selfhelp.PaymentFlow", -1);
            // 501: manual payment, 503: EasyPay setup, 502: Vesta credit card payment
            if(mPaymentFlow == 501) {
                DataManager.requestPaymentCardLookupData(this, mAccountNumber);
            } else if (mPaymentFlow == 503) {
                TextView title = (TextView) findViewById(R.id.title_header);
                title.setText(R.string.easypay_setup_title);
                DataManager.requestPaymentCardLookupData(this, mAccountNumber);
            } else if(mPaymentFlow == 502) {
                // A stored payment sends an empty account number and the stored payment id.
                // Otherwise it sends the account number with an empty payment id. The amount is
                // sent in both cases.
                if(mAsStoredPayment)
                    DataManager.requestVestaCreditCardLookupData(this, "", mPaymentAmount,mVestaPaymentId);
                else
                    DataManager.requestVestaCreditCardLookupData(this, mAccountNumber, mPaymentAmount,"");
            } else {
                // Any other flow code, including the -1 default, closes the screen without a
                // request.
                finish();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the onResume call below, so WiFiMonitor follows this screen's foreground
        // state.
        WiFiMonitor.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        WiFiMonitor.onResume();
    }

    /**
     * The checks run in a fixed order: hybrid, then credit, then ATM. A card that reports both
     * hybrid and credit goes to the hybrid screen. If none match, no activity starts, but finish()
     * below still closes this screen, leaving nothing after it. Every branch sends a CVV length of
     * 3 to 4, marks CVV as required and SSN as not required.
     */
    private void displayCCConfirmation(PaymentCardLookupData cardData)
    {
        mLoadingView.hide();

        Intent intent;
        // payment method 101: credit card, 103: debit card
        if(cardData.isCardHybrid()){
            intent = new Intent(this, ManPayHybridCardActivity.class);
            intent.putExtra("com.valsaro.selfhelp.Amount", mPaymentAmount);
            intent.putExtra("com.valsaro.selfhelp.Name", mCardName);
            intent.putExtra("com.valsaro.selfhelp.PaymentFlow", mPaymentFlow);
            intent.putExtra("com.valsaro.selfhelp.AccountNumber", mAccountNumber);
            intent.putExtra("com.valsaro.selfhelp.PaymentMethod", 101);
            intent.putExtra("com.valsaro.selfhelp.CVVMinLength", 3);
            intent.putExtra("com.valsaro.selfhelp.CVVMaxLength", 4);
            intent.putExtra("com.valsaro.selfhelp.CVV_req", true);
            intent.putExtra("com.valsaro.selfhelp.ssnreq", false);
            intent.putExtra("com.valsaro.selfhelp.card_type", cardData.getCreditCardType());
            // The label is the card type, a space, the ending_in string, two spaces, an asterisk
            // and the account tail from Utils.getLastnCharacters(mAccountNumber, 4). For example,
            // with account 5555000011112222 and type T, the label reads "T <ending_in>  *2222".
            final String CCName = cardData.getCreditCardType() + " " + getString(R.string.ending_in) + "  *" + Utils.getLastnCharacters(mAccountNumber, 4);       
            intent.putExtra("com.valsaro.selfhelp.PaymentMethodDisplayName", CCName);
            startActivity(intent);
        }else if(cardData.isCardCC()) {
            intent = new Intent(this, ManPayCCSecurityActivity.class);
            intent.putExtra("com.valsaro.selfhelp.Amount", mPaymentAmount);
            intent.putExtra("com.valsaro.selfhelp.Name", mCardName);
            intent.putExtra("com.valsaro.selfhelp.PaymentFlow", mPaymentFlow);
            intent.putExtra("com.valsaro.selfhelp.AccountNumber", mAccountNumber);
            intent.putExtra("com.valsaro.selfhelp.PaymentMethod", 101);
            intent.putExtra("com.valsaro.selfhelp.CVV_req", true);
            intent.putExtra("com.valsaro.selfhelp.ssnreq", false);
            intent.putExtra("com.valsaro.selfhelp.CVVMinLength", 3);
            intent.putExtra("com.valsaro.selfhelp.CVVMaxLength", 4);
            final String CCName = cardData.getCreditCardType() + " " + getString(R.string.ending_in) + "  *" + Utils.getLastnCharacters(mAccountNumber, 4);
            intent.putExtra("com.valsaro.selfhelp.PaymentMethodDisplayName", CCName);

            startActivity(intent);
        }
        else if(cardData.isCardATM()) {
            // A debit card in the EasyPay setup flow (503) goes to the EasyPay terms screen. Every
            // other flow goes to the manual review terms screen.
            if(mPaymentFlow == 503) {
                intent = new Intent(this, EasyPayTermsConditionsActivity.class);
            } else {
                intent = new Intent(this, ManPayReviewTermsActivity.class);
            }
            intent.putExtra("com.valsaro.selfhelp.Amount", mPaymentAmount);
            intent.putExtra("com.valsaro.selfhelp.Name", mCardName);
            intent.putExtra("com.valsaro.selfhelp.PaymentFlow", mPaymentFlow);
            intent.putExtra("com.valsaro.selfhelp.AccountNumber", mAccountNumber);
            // Debit cards use method 103 and a fixed debit-card label in place of the card type
            // from the lookup.
            intent.putExtra("com.valsaro.selfhelp.PaymentMethod", 103);
            intent.putExtra("com.valsaro.selfhelp.CVVMinLength", 3);
            intent.putExtra("com.valsaro.selfhelp.CVVMaxLength", 4);
            intent.putExtra("com.valsaro.selfhelp.CVV_req", true);
            intent.putExtra("com.valsaro.selfhelp.ssnreq", false);
            final String DCName = getString(R.string.debit_card) + " " + getString(R.string.ending_in) + "  *" + Utils.getLastnCharacters(mAccountNumber, 4);
            intent.putExtra("com.valsaro.selfhelp.PaymentMethodDisplayName", DCName);
            startActivity(intent);
        }

        // Runs after every branch, so this lookup screen is removed and Back does not return to
        // it.
        finish();
    }

    /**
     * Unlike the card lookup path, the CVV and SSN flags come from the lookup result. The minimum
     * and maximum CVV length are both set to the single getCVVLength value. This path also passes
     * on the price point and the Vesta account and payment id values.
     */
    private void displayVestaCCConfirmation(VestaCreditCardLookupData vestaCCData) {
        mLoadingView.hide();
        Intent intent = new Intent(this, ManPayCCSecurityActivity.class);
        intent.putExtra("com.valsaro.selfhelp.Amount", mPaymentAmount);
        intent.putExtra("com.valsaro.selfhelp.Name", mCardName);
        intent.putExtra("com.valsaro.selfhelp.PaymentFlow", mPaymentFlow);
        intent.putExtra("com.valsaro.selfhelp.AccountNumber", mAccountNumber);
        intent.putExtra("com.valsaro.selfhelp.CVVMinLength", vestaCCData.getCVVLength());
        intent.putExtra("com.valsaro.selfhelp.CVVMaxLength", vestaCCData.getCVVLength());
        intent.putExtra("com.valsaro.selfhelp.CVV_req", vestaCCData.isCVVRequired());
        intent.putExtra("com.valsaro.selfhelp.ssnreq", vestaCCData.isSSNRequired());
        intent.putExtra("com.valsaro.selfhelp.PaymentMethod", 101);
        final String CCName = vestaCCData.getCreditCardType() + " " + getString(R.string.ending_in) + "  *" + Utils.getLastnCharacters(mAccountNumber, 4);
        intent.putExtra("com.valsaro.selfhelp.PaymentMethodDisplayName", CCName);
        intent.putExtra("com.valsaro.selfhelp.PricePointId", mPricePointId);
        intent.putExtra("com.valsaro.selfhelp.PricePoint", mPricePoint);
        intent.putExtra("com.valsaro.selfhelp.AsStoredPayment", mAsStoredPayment);
        intent.putExtra("com.valsaro.selfhelp.Vesta_Account", mVestaAccountNumber);
        intent.putExtra("com.valsaro.selfhelp.VestaPaymentId", mVestaPaymentId);
        startActivity(intent);
        finish();

    }

    /**
     * Leaves the activity open with the error message shown in the loading view. Nothing here
     * retries the request or finishes the activity.
     */
    private void displayErrorState(DataException dataException) {

        mLoadingView.setErrorState(dataException.getUserMessage());
    }

    @Override
    public void onDataRequestFinished(DataObject.DataObjectType requestType, DataObject response, DataException dataException) {

        switch(requestType) {
            case PAYMENT_CARD_LOOKUP:
                onPaymentCardLookupRequestFinished((PaymentCardLookupData) response, dataException);
                break;
            case VESTA_CC_LOOKUP_DATA:
                onVestaCreditCardLookupRequestFinished((VestaCreditCardLookupData) response, dataException);
                break;
            default:
                break;
        }
    }

    private void onPaymentCardLookupRequestFinished(PaymentCardLookupData response, DataException dataException) {
        // A non-null exception takes precedence, so any response that arrives with it is dropped.
        if(dataException != null) {
            mHandler.sendMessage(Message.obtain(mHandler, PAYMENT_CARD_LOOKUP_ERROR, dataException));
        } else {
            mHandler.sendMessage(Message.obtain(mHandler, PAYMENT_CARD_LOOKUP_RECEIVED_DATA, response));
        }
    }

    /**
     * Same split as the card lookup above, using the Vesta message codes so the handler calls
     * displayVestaCCConfirmation on success.
     */
    private void onVestaCreditCardLookupRequestFinished(VestaCreditCardLookupData response, DataException dataException) {
        if(dataException != null) {
            mHandler.sendMessage(Message.obtain(mHandler, VESTA_PAYMENT_CARD_LOOKUP_ERROR, dataException));
        } else {
            mHandler.sendMessage(Message.obtain(mHandler, VESTA_PAYMENT_CARD_LOOKUP_RECEIVED_DATA, response));
        }

    }

}
