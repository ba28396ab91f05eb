/*
 * Shows the account's current EasyPay enrollment and offers either a new payment method or turning
 * EasyPay off. onCreate labels the two list rows, hides the content, requests the EasyPay lookup
 * data and shows a loading state. onDataRequestFinished posts the result or the exception to
 * mHandler. handleMessage then fills in the status, payment type and masked account number, or
 * shows the error in the LoadingView. A row click opens EasyPayMethodsActivity, or a confirmation
 * popup whose Yes starts EasyPayTurnOffActivity.
 */
package com.valsaro.selfhelp.myaccount.easypay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.model.AccountTypeData;
import com.valsaro.selfhelp.data.model.EasyPayLookupData;
import com.valsaro.selfhelp.login.LoginActivity;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.control.LoadingView;
import com.valsaro.selfhelp.view.control.PopupDialog;

public class EasyPayPaymentDetailsActivity extends Activity implements DataRequest.DataRequestCallback, View.OnClickListener{


    /**
     * Reused as scratch references for both rows during onCreate; afterwards they point at the
     * turn-off row.
     */
    private LinearLayout view;
    private TextView captionText;
    private TextView descriptionText;
    private static final int EASYPAY_PAYMENTDETAILS_RECEIVED_DATA = 1;
    private static final int EASYPAY_PAYMENTDETAILS_ERROR = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.easypay_paymentdetails);
        WiFiMonitor.onResume();
        // Each row layout has its own caption_text and description_text children, so they are
        // looked up inside the row rather than across the whole activity.
        view = (LinearLayout)findViewById(R.id.listitem_new_payment_method);
        view.setOnClickListener(this);
        captionText = (TextView)view.findViewById(R.id.caption_text);
        captionText.setText(R.string.easypay_new_payment_method_caption);
        descriptionText = (TextView)view.findViewById(R.id.description_text);
        descriptionText.setText(R.string.easypay_new_payment_method_description);
        view = (LinearLayout)findViewById(R.id.list_turnoff_easypay);
        view.setOnClickListener(this);
        captionText = (TextView)view.findViewById(R.id.caption_text);
        captionText.setText(R.string.easypay_turn_off_easypay_caption);
        descriptionText = (TextView)view.findViewById(R.id.description_text);
        descriptionText.setText(R.string.easypay_turn_off_easypay_description);
        // The content stays hidden until the lookup returns; on error it is never shown.
        findViewById(R.id.content).setVisibility(View.GONE);
        DataManager.requestEasyPayLookupData(this);
        ((LoadingView) findViewById(R.id.loading_view)).setLoadingState(R.string.loading_account, R.string.loading_timeout);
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
    public void onClick(View v) {
        // Both rows register this activity as their listener, so the clicked row's id picks the
        // action.
        switch(v.getId()) {
            case R.id.listitem_new_payment_method:
                LoginActivity.showSecureActivity(this, EasyPayMethodsActivity.class, false);
                break;
            case R.id.list_turnoff_easypay:
                showEasyPayTurnOffWarningPopUp();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataRequestFinished(DataObject.DataObjectType type, DataObject result, DataException e) {
        if (e != null) {
            // The whole exception is passed so displayErrorState can take its user message.
            mHandler.sendMessage(Message.obtain(mHandler, EASYPAY_PAYMENTDETAILS_ERROR, e));
        }
        else {
            mHandler.sendMessage(Message.obtain(mHandler, EASYPAY_PAYMENTDETAILS_RECEIVED_DATA, result));
        }
    }
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EASYPAY_PAYMENTDETAILS_RECEIVED_DATA:
                    displayEasyPayPaymentDetails((EasyPayLookupData) msg.obj);
                    break;

                case EASYPAY_PAYMENTDETAILS_ERROR:
                    displayErrorState((DataException)msg.obj);
                    break;
            }
        }
    };

    private void displayEasyPayPaymentDetails(EasyPayLookupData easypayData) {
        // hide the loading screen
        ((LoadingView) findViewById(R.id.loading_view)).hide();
        // show the main content frame
        findViewById(R.id.content).setVisibility(View.VISIBLE);
        // Check the account type
        if(easypayData.getAccountType() != AccountTypeData.AccountType.POSTPAID){
            //If you are not a postpaid account holder, don't display the bottom entry
            findViewById(R.id.easypay_turnoff_divider).setVisibility(View.GONE);
            findViewById(R.id.list_turnoff_easypay).setVisibility(View.GONE);
        }
        TextView easypayStatus = (TextView)findViewById(R.id.easypay_status);
        TextView paymentType = (TextView)findViewById(R.id.easypay_payment_type);
        TextView accountNumber = (TextView)findViewById(R.id.easypay_account_ending_in);

        // Each label gets a space and its value appended to the text already in the layout.
        SpannableStringBuilder builder = new SpannableStringBuilder(easypayStatus.getText());
        builder.append(" ").append(resolveString(R.string.easypay_status_active));
        easypayStatus.setText(builder);
        builder = new SpannableStringBuilder(paymentType.getText());
        builder.append(" ").append(easypayData.getPaymentTypeDisplayName());
        paymentType.setText(builder);
        builder = new SpannableStringBuilder(accountNumber.getText());
        // Masks the account as "*" plus its last four characters, e.g. "123456789" becomes
        // "*6789".
        builder.append(" ").append("*").append(Utils.getLastnCharacters(easypayData.getAccountNumber(),4));
        accountNumber.setText(builder);
    }

    /**
     * Only the LoadingView shows the error; the content frame stays hidden.
     */
    private void displayErrorState(DataException e) {
        ((LoadingView) findViewById(R.id.loading_view)).setErrorState(e.getUserMessage());
    }

    /**
     * Display EasyPay turn off warning dialog box.
     */
    private void showEasyPayTurnOffWarningPopUp() {
        // Yes starts EasyPayTurnOffActivity without finishing this screen, and No does nothing in
        // its listener.
        PopupDialog.create(this, MyAccountApplication.getResString(R.string.easypay_warning_title), R.drawable.icon_info,
                resolveString(R.string.easypay_turnoff_warning),
                MyAccountApplication.getResString(R.string.yes), MyAccountApplication.getResString(R.string.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent mIntent = new Intent(EasyPayPaymentDetailsActivity.this, EasyPayTurnOffActivity.class);
                        startActivity(mIntent);
                    }

                },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }

                }, null, true);
    }

    /**
     * Thin wrapper over getString, used for the status text and the warning message.
     */
    private final String resolveString(int id) {
        return getString(id);
    }

}
