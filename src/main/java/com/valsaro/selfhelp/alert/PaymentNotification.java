/*
 * Shows a payment reminder popup whose text is fetched from the data layer. onCreate cancels the
 * notification and, if WiFi is on, first shows a WiFiPopup whose answer leads to
 * requestPaymentDisplayData; otherwise it calls that method directly. That method starts a
 * PaymentHandler request chain and creates the popup with a loading message. The handler fetches
 * payment data, then display data, and on its own thread replaces the popup text with a formatted
 * HTML message or an error text. The popup's buttons open payment methods or the billing tab and
 * close the activity, as does dismissal.
 */
package com.valsaro.selfhelp.alert;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.model.PaymentAlertData;
import com.valsaro.selfhelp.data.model.PaymentAlertDisplayData;
import com.valsaro.selfhelp.login.LoginActivity;
import com.valsaro.selfhelp.myaccount.storedpayment.ChoosePaymentMethodActivity;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.utils.WiFiPopup;
import com.valsaro.selfhelp.view.BaseActivity;
import com.valsaro.selfhelp.view.control.PopupDialog;

public class PaymentNotification extends AbstractAlertNotification
{
    /**
     * Message codes that tell handleMessage whether msg.obj holds display data or an error text.
     */
    private static final int    MESSAGE_PAYMENT_RECEIVED_ALL_DATA  = 113;
    private static final int    MESSAGE_ERROR  = 114;

    private PopupDialog         alertDialog;

    /**
     * Starts as the loading text and is later replaced by the handler with the formatted message
     * or an error.
     */
    private CharSequence        msgText;
    private String              captionText;
    private PaymentHandler      paymentHandler;

    private WiFiPopup           mWifiDialog;

    /**
     * This method is used to display the activity.
     * 
     * @param savedInstanceState
     *            : Bundle object
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        captionText = this.getResources().getString(R.string.payment_reminder_caption);
        msgText = this.getResources().getString(R.string.alert_loading);

        turnOffNotification();

        if (WiFiMonitor.isWiFiOn())
        {
            mWifiDialog = new WiFiPopup(this, new WiFiPopup.WiFiPopupListener() {
                public void onWiFiPopupResponse(boolean isContinue)
                {
                    // Called whatever the user chose, since isContinue is not read.
                    requestPaymentDisplayData();
                }
            });
        }
        else
        {
            requestPaymentDisplayData();
        }
    }

    /**
     * This method is used to request PaymentAlertData and create the payment popup
     */
    private void requestPaymentDisplayData()
    {
        // The handler is constructed here, so it delivers messages on this thread's looper;
        // results queued to it are handled after this method returns, by which time alertDialog
        // below is set.
        paymentHandler = new PaymentHandler(this);
        paymentHandler.requestData();

        alertDialog = PopupDialog.create(this, captionText, 0, msgText, this.getResources().getString(R.string.pay_now), this.getResources().getString(
                R.string.usage_caption_button_goto), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1)
            {
                showPaymentMethods(getApplicationContext());
                finish();
            }
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1)
            {
                BaseActivity.showTab(PaymentNotification.this, "com.valsaro.intent.action.billing");
                finish();
            }
        }, new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog)
            {
                finish();
            }
        }, true);
    }

    /**
     * This method is used to cancel the current dialog and wifi dialog
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Detaching the listener first keeps the anonymous dismiss listener from calling finish()
        // during destruction.
        if (alertDialog != null && alertDialog.isShowing())
        {
            alertDialog.setOnDismissListener(null);
            alertDialog.dismiss();
        }
        if (mWifiDialog != null)
            mWifiDialog.destroy();

    }

    @Override
    protected CharSequence getNotificationMessage(DataObject displayData, DataObject usageData)
    {
        // Both casts rely on the handler's request chain: usageData comes from the payment-data
        // request and displayData from the display-data request.
        PaymentAlertData payData = (PaymentAlertData) usageData;
        PaymentAlertDisplayData paymentDisplayData = (PaymentAlertDisplayData) displayData;

        int billStatus = payData.resolve();
        String results;

        // The status from resolve() picks the template: 140 uses the past-due text with amount,
        // plan and minutes, 150 the due text, which also includes the due date, and any other
        // value the expired text. For example, resolve() returning 150 formats payment_due_message
        // with balance, due date, plan and minutes, in that order.
        switch (billStatus)
        {
        case 140:

            results = getPaymentPastDueNotificationMessage(paymentDisplayData);
            payData.setPaymentAlertDate();
            break;

        case 150:

            results = getPaymentDueNotificationMessage(paymentDisplayData);
            payData.setPaymentAlertDate();
            break;

        default:

            results = getCancelledNotificationString(paymentDisplayData);
            payData.setPaymentAlertDate();
        }

        // Every branch calls setPaymentAlertDate, so the date is recorded whichever message is
        // chosen; the chosen string is then parsed as HTML.
        CharSequence seq = Html.fromHtml(results);
        return seq;
    }

    /**
     * This is to get the message for Cancelled Notification by formatting
     * 
     * @param data
     * @return
     */
    private String getCancelledNotificationString(PaymentAlertDisplayData data)
    {
        String amount = data.getCurrentBalance();
        String dueDate = data.getPaymentDueDate();
        String plan = data.getPlanName();
        String minutes = data.getIncludedWheneverMinutes();

        String valuesToFormat = this.getResources().getString(R.string.payment_due_message_expired);
        // Arguments follow the template's placeholder order: balance, due date, plan name,
        // minutes.
        String results = String.format(valuesToFormat, amount, dueDate, plan, minutes);
        return results;
    }

    /**
     * This is to get message for Payment Due Notification by formating
     * 
     * @param data
     * @return
     */
    private String getPaymentDueNotificationMessage(PaymentAlertDisplayData data)
    {
        String amount = data.getCurrentBalance();
        String dueDate = data.getPaymentDueDate();
        String plan = data.getPlanName();
        String minutes = data.getIncludedWheneverMinutes();

        String valuesToFormat = this.getResources().getString(R.string.payment_due_message);
        String results = String.format(valuesToFormat, amount, dueDate, plan, minutes);
        return results;
    }

    /**
     * Gets the message of Payment Past Due Notification by formatting
     * 
     * @param data
     * @return
     */
    private String getPaymentPastDueNotificationMessage(PaymentAlertDisplayData data)
    {
        String amount = data.getCurrentBalance();
        String plan = data.getPlanName();
        String minutes = data.getIncludedWheneverMinutes();

        String valuesToFormat = this.getResources().getString(R.string.payment_past_due_messsage);
        // Unlike the other two templates, this one takes no due date, so only three values are
        // passed.
        String results = String.format(valuesToFormat, amount, plan, minutes);
        return results;
    }

    /**
     * Launch the @ChoosePaymentMethodActivity
     * 
     * @param context
     */
    private void showPaymentMethods(Context context)
    {
        LoginActivity.showSecureActivity(this, ChoosePaymentMethodActivity.class, false);
    }

    /**
     * This method cancels the Bill Payment Notification
     */
    protected void turnOffNotification()
    {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification posted under this id, so it does not stay in the status bar
        // while the popup is open.
        nm.cancel(400002);
    }

    /**
     * The popup built in this class gets anonymous listeners rather than this activity, so this
     * override has no work.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {}

    @Override
    /**
     * Called when the dialog is cancelled either via system back button or a button click
     */
    public void onDismiss(DialogInterface dialog)
    {
        finish();
    }

    /**
     * Non-static inner class, so besides ref it writes the outer activity's msgText directly; ref
     * is that same activity instance.
     */
    private class PaymentHandler extends Handler implements DataRequest.DataRequestCallback
    {
        private final PaymentNotification ref;
        /**
         * Held between the two callbacks: set when payment data arrives and read when the
         * display-data message is handled.
         */
        private PaymentAlertData          paymentData;

        public PaymentHandler(PaymentNotification activity)
        {
            ref = activity;
        }

        public void requestData()
        {
            DataManager.requestPaymentData(PaymentHandler.this);
        }

        /**
         * The handler waits and receives the messages
         * 
         * @param msg
         *            : Message object
         */
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == MESSAGE_PAYMENT_RECEIVED_ALL_DATA)
            {
                PaymentAlertDisplayData paymentDisplayData = (PaymentAlertDisplayData) msg.obj;
                handlePaymentMessage(paymentDisplayData, paymentData);
            }
            else if(msg.what == MESSAGE_ERROR )
            {
                // The error text is stored in msgText as well as shown, so msgText matches the
                // text now in the popup.
                msgText = (CharSequence) msg.obj;
                ref.alertDialog.updateMessage(msgText);
            }
        }

        /**
         * This method is used to get the message to display the alert dialog
         * 
         * @param paymentDisplayData
         *            : PaymentAlertDisplayData
         * @param usageData
         *            : PaymentAlertData
         */
        private void handlePaymentMessage(PaymentAlertDisplayData paymentDisplayData, PaymentAlertData usageData)
        {
            msgText = ref.getNotificationMessage(paymentDisplayData, usageData);
            ref.alertDialog.updateMessage(msgText);
        }

        /**
         * Requests the display data once the payment data arrives, then posts the result or error to the handler
         */
        @Override
        public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, DataException exception)
        {
            // Two requests arrive here in turn. Payment data is stored and triggers the
            // display-data request without posting anything; any other non-null data is posted as
            // the complete result. With no data, the exception's user message is posted as an
            // error; if both are null, nothing is sent and the popup keeps its current text.
            Message msg = null;
            if (data != null)
            {
                if (request == DataObject.DataObjectType.PAYMENT_ALERT_DATA)
                {
                    paymentData = (PaymentAlertData) data;
                    DataManager.requestPaymentDisplayData(PaymentHandler.this);
                }
                else
                {
                    msg = Message.obtain(this, MESSAGE_PAYMENT_RECEIVED_ALL_DATA, data);
                }
            }
            else if (exception != null)
            {
                msg = Message.obtain(this, MESSAGE_ERROR, exception.getUserMessage());
            }

            if (msg != null)
            {
                // Posting moves the result onto the handler's thread, where handleMessage updates
                // the dialog.
                sendMessage(msg);
            }
        }
    }
}
