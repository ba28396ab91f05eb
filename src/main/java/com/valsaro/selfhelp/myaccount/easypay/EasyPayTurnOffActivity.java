/*
 * Sends a request to turn off EasyPay as soon as the screen is created and shows a loading view
 * until the reply comes. The data layer reports back through onDataRequestFinished, which posts
 * either the result or the error to mHandler. The handler then replaces the loading view with the
 * confirmation content or with an error state. Each outcome records a transaction metric under
 * "EZI". The done button switches to the billing tab and closes, and WiFiMonitor is told of each
 * resume and pause.
 */
package com.valsaro.selfhelp.myaccount.easypay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.BaseActivity;
import com.valsaro.selfhelp.view.control.LoadingView;

//Turns off EasyPay for the account and shows the result.
public class EasyPayTurnOffActivity extends Activity implements DataRequest.DataRequestCallback {
    /**
     * Message codes passed from onDataRequestFinished to mHandler.
     */
    private static final int EASYPAY_MANAGE_ERROR = 2;
    private static final int EASYPAY_MANAGE_RECEIVED_DATA = 1;

    private Button donebutton;

    /**
     * Created with no looper argument while the activity is built, so it handles messages on the
     * main thread, where the view changes must run.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case EASYPAY_MANAGE_ERROR:
                CharSequence errorText = ((DataException) msg.obj).getUserMessage();

                // -2: invalid response from the server
                if (((DataException) msg.obj).getErrorCode() == -2) {
                    displayErrorState(errorText);
                } else {
                    displayNetworkErrorState(errorText);
                }
                break;
            case EASYPAY_MANAGE_RECEIVED_DATA:
                EasyPayManageData data = (EasyPayManageData) msg.obj;
                displayEasyPayTurnOffConfirmation(data);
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
        setContentView(R.layout.easypay_turnoff);
        WiFiMonitor.onResume();

        // The content stays hidden until a data reply arrives; on error only the loading view
        // shows, now in its error state.
        findViewById(R.id.content).setVisibility(View.GONE);
        donebutton = (Button) findViewById(R.id.done_btn);

        donebutton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
        		// Switch to the billing tab
        		BaseActivity.showTab(EasyPayTurnOffActivity.this, "com.valsaro.intent.action.billing");
                finish();
            }
        });

        // Sent with this activity as the callback, so the reply arrives in onDataRequestFinished.
        DataManager.sendEasyPayDisable(this);

        // display loading message
        LoadingView loadingView = (LoadingView) findViewById(R.id.loading_view);
        loadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);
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

    /**
     * displays Easy Pay turn off status activity.
     */
    private void displayEasyPayTurnOffConfirmation(EasyPayManageData easyPayManageData) {
        LoadingView loadingView = (LoadingView) findViewById(R.id.loading_view);
        loadingView.hide();
        findViewById(R.id.content).setVisibility(View.VISIBLE);
        // The cached bill summary is cleared on every data reply, whether the turn-off worked or
        // not.
        DataManager.clearCache(DataObject.DataObjectType.BILL_SUMMARY_DATA);

        // An unsuccessful reply still reveals the content but swaps the confirmation text for the
        // turn-off error string; a successful one keeps the layout's text.
        if (!easyPayManageData.isSuccessfull()) {
            TextView easypayturnoffmessage = (TextView) findViewById(R.id.easypay_turnoff_confirmation);
            easypayturnoffmessage.setText(R.string.easypay_turnoff_error);
            Metrics.addTransactionMetric("EZI", null, "error", "Unsuccessful");
        }
        else{
        	Metrics.addTransactionMetric("EZI", null, "success", null);
        }
    }

    /**
     * Display error state activity.
     */
    private void displayErrorState(CharSequence errorMessage) {
        LoadingView loadingView = (LoadingView) findViewById(R.id.loading_view);
        loadingView.setErrorState(getResources().getText(R.string.easypay_turnoff_error));
        Metrics.addTransactionMetric("EZI", null, "error", errorMessage.toString());
    }

    /**
     * This function shows network error or API error dialog box.
     */
    private void displayNetworkErrorState(CharSequence errorMessage) {
        // getUserMessage can give null here, so the generic error string keeps setErrorState and
        // toString supplied with a value.
        if (errorMessage == null) {
            errorMessage = getString(R.string.error);
        }

        // display the loading view as an error
        LoadingView loadingView = (LoadingView) findViewById(R.id.loading_view);
        loadingView.setErrorState(errorMessage);
        Metrics.addTransactionMetric("EZI", null, "error", errorMessage.toString());
    }

  	@Override
	public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, DataException error) {
		// Both outcomes go through mHandler rather than touching views here, so the handler's
		// thread does all UI work.
		if (error != null){
			mHandler.sendMessage(Message.obtain(mHandler, EASYPAY_MANAGE_ERROR, error));
		}else {
			mHandler.sendMessage(Message.obtain(mHandler, EASYPAY_MANAGE_RECEIVED_DATA, data));
		}

	}

}
