/*
 * Submits an EasyPay enrollment built from the intent extras and shows how it went. onCreate reads
 * the card or bank details and hides the content and navbar. It then sends one
 * DataManager.sendEasyPaySetup request, chosen by the payment method code, and shows a loading
 * state. The result comes back in onDataRequestFinished, which posts a message to mHandler, so
 * every view change happens in handleMessage. A successful result reveals the content and clears
 * the cached bill summary, while an exception or an unsuccessful result goes to displayErrorState.
 * mUserEntryError, which only displayErrorState sets, decides whether Done and Back just close the
 * screen or also open the billing tab.
 */
package com.valsaro.selfhelp.myaccount.easypay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.valsaro.selfhelp.data.model.EasyPayManageData;
import com.valsaro.selfhelp.myaccount.payment.PaymentUtils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.BaseActivity;
import com.valsaro.selfhelp.view.control.LoadingView;

public class EasyPayConfirmationActivity extends Activity implements DataRequest.DataRequestCallback {

    /**
     * Filled from the intent extras in onCreate; mCardNumber carries the account number for every
     * payment method, and mRoutingNumber is sent only for the bank-account case.
     */
    private String mCardHolderName, mCardNumber, mExpDateMonth, mExpDateYear, mRoutingNumber;
    private Button donebutton;
    private String mCVV;
    /**
     * Selects the request kind in onCreate's switch: 101 sends "CC", 102 sends "ECP" and 103 sends
     * "ATM".
     */
    private int mPaymentMethod;
    /**
     * Set to true only when PaymentUtils.isUnableToProcessPayment matches the error text; Done and
     * Back then finish without opening the billing tab.
     */
    private boolean mUserEntryError = false;

    /**
     * Message codes that onDataRequestFinished posts and mHandler.handleMessage dispatches on.
     */
    private static final int EASYPAY_MANAGE_RECEIVED_DATA = 1;
    private static final int EASYPAY_MANAGE_ERROR = 2;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.easypay_confirmation_activity);

        donebutton = (Button)findViewById(R.id.done_btn);

        Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to submit, so the screen closes before any request is
        // sent.
        if (extras == null) {
            finish();
            return;
        }

        mCardHolderName = extras.getString("com.valsaro.selfhelp.Name");
        mCardNumber = extras.getString("com.valsaro.selfhelp.AccountNumber");
        mRoutingNumber = extras.getString("com.valsaro.selfhelp.RoutingNumber");
        mCVV = extras.getString("com.valsaro.selfhelp.CVV");

        mExpDateMonth = extras.getString("com.valsaro.selfhelp.expdate_month");
        mExpDateYear = extras.getString("com.valsaro.selfhelp.expdate_year");
        // getInt returns 0 when the key is absent, and 0 matches no case below, so no request is
        // sent and the loading state is never replaced.
        mPaymentMethod = extras.getInt("com.valsaro.selfhelp.PaymentMethod");

        WiFiMonitor.onResume();
        // hide the content and the buttons until the request finishes
        findViewById(R.id.content).setVisibility(View.GONE);
        findViewById(R.id.navbar).setVisibility(View.GONE);

        // set up the click listener for the button
        donebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same decision as the Back key in onKeyDown, so both ways out of the screen
                // behave alike.
                if(mUserEntryError){
                    finish();
                }else {
                    BaseActivity.showTab(EasyPayConfirmationActivity.this, "com.valsaro.intent.action.billing");
                    finish();
                }
            }
        });


        switch (mPaymentMethod){
            case 101:
                // Builds MM/YY from the month and the year's third and fourth characters, e.g.
                // month "3" and year "1234" give "03/34"; the year string needs at least four
                // characters, and both parts must parse as integers or this throws.
                String expdate = String.format("%02d/%02d", Integer.parseInt(mExpDateMonth), Integer.parseInt(mExpDateYear.substring(2, 4)));
                DataManager.sendEasyPaySetup("CC", mCardNumber, "", expdate, mCVV, mCardHolderName, this);
                break;
            case 102:
                // A bank account sends the routing number but no expiry date or CVV.
                DataManager.sendEasyPaySetup("ECP", mCardNumber, mRoutingNumber, "", "", mCardHolderName, this);
                break;
            case 103:
                DataManager.sendEasyPaySetup("ATM", mCardNumber, "", "", "", mCardHolderName, this);
        }
        ((LoadingView) findViewById(R.id.loading_view)).setLoadingState(R.string.processing);
    }

    @Override
    public void onPause() {
        super.onPause();
        WiFiMonitor.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK :
                // Returning true consumes the key, so the default Back handling does not also run
                // after the screen has been finished here.
                if(mUserEntryError){
                    finish();
                }else {
                    BaseActivity.showTab(EasyPayConfirmationActivity.this, "com.valsaro.intent.action.billing");
                    finish();
                }
                return true;
            default :
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        WiFiMonitor.onResume();
    }

    private void displayEasyPayConfirmation(EasyPayManageData easypayManageData) {
        // hide the loading screen
        ((LoadingView) findViewById(R.id.loading_view)).hide();
        // show the main content frame
        findViewById(R.id.content).setVisibility(View.VISIBLE);
        // show the buttons
        findViewById(R.id.navbar).setVisibility(View.VISIBLE);
        //To refresh the EasyPay Status
        DataManager.clearCache(DataObject.DataObjectType.BILL_SUMMARY_DATA);
        // An unsuccessful result replaces the completion text with the setup error string and
        // records an error metric; otherwise a success metric is recorded.
        if(!easypayManageData.isSuccessfull()) {
            TextView easypayText = (TextView)findViewById(R.id.easypay_setup_complete);
            easypayText.setText(R.string.easypay_setup_error);
            Metrics.addTransactionMetric("EZA", null, "error", "Unsuccessful");
        } else {
            Metrics.addTransactionMetric("EZA", null, "success", null);
        }
    }

	/**
	 * Displays the error screen.
	 *
	 * @param message
	 *            contains error message.
	 */

    private void displayErrorState(CharSequence message) {
        // hide the main content frame
        findViewById(R.id.content).setVisibility(View.GONE);
        // show the buttons
        findViewById(R.id.navbar).setVisibility(View.VISIBLE);

        // The converted text is used both for the metric and for the error shown in the
        // LoadingView.
        String userMessage = PaymentUtils.makePaymentErrorText(message.toString());

        // For this error class, the Done button is relabelled Back and later just closes the
        // screen, so the user can return and correct the entry.
        if(PaymentUtils.isUnableToProcessPayment(message.toString())){
            mUserEntryError =  true;
            Button doneButton = (Button)findViewById(R.id.done_btn);
            doneButton.setText(R.string.back);
        }
        Metrics.addTransactionMetric("EZA", null, "error", userMessage);
        ((LoadingView) findViewById(R.id.loading_view)).setErrorState(userMessage);
    }

    @Override
    public void onDataRequestFinished(DataObject.DataObjectType type, DataObject result, DataException e) {
        // An exception posts its user message; a returned result is cast to EasyPayManageData and
        // posts either itself or its error message. handleMessage casts the error object to
        // CharSequence, so both error values must be text.
        if (e != null) {
            mHandler.sendMessage(Message.obtain(mHandler, EASYPAY_MANAGE_ERROR, e.getUserMessage()));
        } else {
            EasyPayManageData easypayManageData = (EasyPayManageData)result;
            if(easypayManageData.isSuccessfull()) {
                mHandler.sendMessage(Message.obtain(mHandler, EASYPAY_MANAGE_RECEIVED_DATA, easypayManageData));
            }else{
                mHandler.sendMessage(Message.obtain(mHandler, EASYPAY_MANAGE_ERROR, easypayManageData.getErrorMessage()));
            }
        }
    }

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper and
     * handleMessage runs there, whatever thread the data callback used.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EASYPAY_MANAGE_RECEIVED_DATA:
                    displayEasyPayConfirmation((EasyPayManageData)msg.obj);
                    break;

                case EASYPAY_MANAGE_ERROR:
                    displayErrorState((CharSequence)msg.obj);
                    break;
            }
        }
    };
}
