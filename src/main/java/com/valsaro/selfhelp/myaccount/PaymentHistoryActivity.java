/*
 * Shows a customer's recent payments. onCreate inflates the layout, starts WiFi monitoring and
 * asks DataManager for payment history, keeping the caption and table hidden behind the loading
 * view. The data layer answers through onDataRequestFinished, which only posts the result or
 * exception to mHandler, so every view change happens on the thread that created the handler. The
 * handler then either puts the user message into the loading view's error state or hides the
 * loading view and fills the table.
 */
package com.valsaro.selfhelp.myaccount;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.model.PaymentHistoryData;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.ViewUtils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.control.LoadingView;

/**
 * Shows the recent payments made by a customer.
 *
 */
public class PaymentHistoryActivity extends Activity implements DataRequest.DataRequestCallback
{

    private TextView mTextCaption;
    private TableLayout mTable;
    private LoadingView mLoadingView;

    /**
     * The two message codes must differ; mHandler ignores any other code.
     */
    private final static int PAYMENT_HISTORY_SUCCESS       = 1;
    private final static int PAYMENT_HISTORY_ERROR_MSG	    = -1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.payment_history);

        mTextCaption = (TextView)findViewById(R.id.caption_text);
        mTable = (TableLayout)findViewById(R.id.acct_paymenthistory_table);

        mLoadingView = (LoadingView)findViewById(R.id.loading_view);
        WiFiMonitor.onResume ();
        DataManager.requestPaymentHistoryActivityData(this);
        // Results come back as messages to mHandler, so they are handled only after onCreate
        // returns and the loading state set here cannot overwrite them.
        mLoadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);
        mTextCaption.setVisibility(View.GONE);
        mTable.setVisibility(View.GONE);

        //show loading view
        mLoadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);
        mTextCaption.setVisibility(View.GONE);
        mTable.setVisibility(View.GONE);
    }


    @Override
    public void onResume ()
    {
        super.onResume ();
        WiFiMonitor.onResume ();
    }

    @Override
    public void onPause()
    {
        super.onPause ();
        WiFiMonitor.onPause ();
    }

    /**
     * Change visibility and display any data
     */
    private void displayData(PaymentHistoryData history)
    {
        // If there's data to show, make the table visible
        if (history.getHistoryCount() > 0) {
            // A positive count shows the table and hides the caption; a count of zero or less
            // shows the no-previous-payments text in the caption instead.
            mTable.setVisibility(View.VISIBLE);
            mTextCaption.setVisibility(View.GONE);

            // Display account data
            addPaymentList(history);

        // If there's no data, hide the table and display an appropriate message
        } else {
            mTextCaption.setText(R.string.paymenthistory_noprev);
            mTable.setVisibility(View.GONE);
            mTextCaption.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show error and display string UI.
     */
    private void displayErrorMessage(CharSequence errorString)
    {

    	mLoadingView.setErrorState(errorString);
    }

    /**
     * Add all the data in the payment history to the table
     */
    private void addPaymentList(PaymentHistoryData history)
    {
        // Clear the table, keep just the header row and one spacer row
        ViewUtils.resetTable(mTable, getString(R.string.paymenthistory_date_received), getString(R.string.paymenthistory_amount));
        // resetTable leaves the header row, and this spacer goes below it before any data rows.
        mTable.addView(ViewUtils.createLinearLayoutSpacer(this));

        // Add a row for each entry in the payment history
        for (int x = 0; x < history.getHistoryCount(); x++) {
            // Each entry gives one row: its date and its amount with the currency symbol in front,
            // both passed through validateString. A history count of 3 adds three rows under the
            // spacer.
            ViewUtils.addRow(mTable, this, Utils.validateString(history.getHistoryDate(x)), getApplicationContext().getString(R.string.currency_symbol)+Utils.validateString(history.getHistoryAmount(x)));
        }
    }

    @Override
    public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, DataException exception) {
        // An exception wins over any data. A callback with no exception and data that is not
        // PaymentHistoryData sends nothing, so the loading view stays up.
        if (exception != null) {
            mHandler.sendMessage(Message.obtain(mHandler, PAYMENT_HISTORY_ERROR_MSG, exception));
        } else if (data instanceof PaymentHistoryData) {
            mHandler.sendMessage(Message.obtain(mHandler, PAYMENT_HISTORY_SUCCESS, data));
        }
    }
    /**
     * Inner class for threaded callbacks.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case PAYMENT_HISTORY_ERROR_MSG:
                    // Only the caption's visibility changes here, and its text is not set; the
                    // error itself goes to the loading view.
                    mTextCaption.setVisibility(View.VISIBLE);
                    PaymentHistoryActivity.this.displayErrorMessage(((DataException) msg.obj).getUserMessage());
                    break;

                case PAYMENT_HISTORY_SUCCESS:
                   // The loading view is hidden before displayData shows either the table or the
                   // empty-history caption.
                   mLoadingView.hide();
                   PaymentHistoryActivity.this.displayData((PaymentHistoryData) msg.obj);
                    break;

                default:
                    break;
            }
        }
    };

}
