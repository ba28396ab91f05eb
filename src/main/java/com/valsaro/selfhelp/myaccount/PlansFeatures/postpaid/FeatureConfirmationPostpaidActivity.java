/*
 * Adds one feature to a postpaid line and shows the outcome. It reads the line and feature details
 * from the Intent extras and fires the change request during onCreate, then shows only a loading
 * view. The data callback forwards the result or error to mHandler. On success, mHandler reveals
 * the content and navbar. On any failure, it sets mUserEntryError and puts the loading view in an
 * error state. That flag, together with mDataUpsell, decides where the back key and the done
 * button go. Every outcome is also recorded as a transaction metric, under a category picked by
 * mDataUpsell.
 */
package com.valsaro.selfhelp.myaccount.PlansFeatures.postpaid;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.ChangeFeaturesPostpaidData;
import com.valsaro.selfhelp.myaccount.PlansFeatures.FeaturesPlanConstants;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.BaseActivity;
import com.valsaro.selfhelp.view.control.LoadingView;

import java.util.ArrayList;

/**
 * Activity used for adding a feature to a postpaid line.
 * It shows a progress indicator, sends the change request and then
 * displays either the added feature or an error message.
 */
public class FeatureConfirmationPostpaidActivity extends Activity implements DataRequest.DataRequestCallback, View.OnClickListener {

    /**
     * These are the values of Message.what that onDataRequestFinished sends and mHandler switches
     * on.
     */
    private static final int FEATURES_ERROR = -1;
    private static final int CHANGE_FEATURE_SUCCESS = 1;

    // Component Receptors
    private LoadingView mLoadingView;
    /**
     * This view stays GONE until displaySuccessState makes it visible.
     */
    private LinearLayout mContentView;

    // Local State
    private boolean mUserEntryError = false;

    // Flags
    private boolean mDataUpsell;
    // Data items
    private String mMSISDN;
    private String mMSISDNName;
    private String mFeatureId;
    private String mFeatureDescription;
    private String mFeatureLongDescription;
    /**
     * Bundle.getFloat returns 0 when the extra is absent, so a missing price is shown as zero.
     */
    private float mFeaturePrice;
    /**
     * This is null if the extra is absent, and it is passed to the request exactly as read.
     */
    private ArrayList<String> mConflicts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Get parms
        Bundle bun = getIntent().getExtras();
        // Without extras there is nothing to add, so the activity closes. The return keeps the
        // rest of onCreate from reading a null bundle.
        if (bun == null) {
            // Nothing to see
            finish();
            return;
        }

        // Retrieve parameters
        mMSISDN = bun.getString(FeaturesPlanConstants.MSISDN);
        mMSISDNName = bun.getString(FeaturesPlanConstants.MSISDN_NAME);
        mDataUpsell = bun.getBoolean(FeaturesPlanConstants.DATA_UPSELL);
        mFeatureId = bun.getString(FeaturesPlanConstants.FEATURE_ID);
        mFeatureDescription = bun.getString(FeaturesPlanConstants.FEATURE_DESCRIPTION);
        mFeatureLongDescription = bun.getString(FeaturesPlanConstants.FEATURE_LONG_DESCRIPTION);
        mFeaturePrice = bun.getFloat(FeaturesPlanConstants.FEATURE_PRICE);
        mConflicts = bun.getStringArrayList(FeaturesPlanConstants.FEATURE_CONFLICTS);

        // Initialize UI
        setContentView(R.layout.feature_confirmation_postpaid_activity);

        WiFiMonitor.onResume();

        // Register listeners
        findViewById(R.id.done_btn).setOnClickListener(this);

        // Kickstart data request
        DataManager.requestChangeFeaturePostpaidData(this, mMSISDN, mFeatureId, mConflicts);

        // Initialize other controls
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        // The loading view is the only visible part until a result arrives. The content and navbar
        // are hidden just below.
        mLoadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);
        mContentView = (LinearLayout) findViewById(R.id.content);
        mContentView.setVisibility(View.GONE);

        // Keep the navbar hidden until the change has succeeded
        findViewById(R.id.navbar).setVisibility(View.GONE);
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
        boolean result;

        // Back is always consumed (result true), so the default finish never runs. After a failure
        // it only finishes, leaving the previous screen in place. After success it opens the
        // current-activity tab for a data upsell, or the plan services tab otherwise, and then
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mUserEntryError) {
                finish();
            } else {
                if (mDataUpsell) {
                    BaseActivity.showTab(this, "com.valsaro.intent.action.currentactivity");
                    finish();
                } else {
                    // Go back to the features list
                    BaseActivity.showTab(this, "com.valsaro.intent.action.planservices");
                    finish();
                }
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // The done button follows the same three-way choice as the back key in onKeyDown. A
            // change to one should be mirrored in the other.
            case R.id.done_btn:
                if (mUserEntryError) {
                    finish();
                } else {
                    if (mDataUpsell) {
                        BaseActivity.showTab(this, "com.valsaro.intent.action.currentactivity");
                        finish();
                    } else {
                        // Go back to the features list
                        BaseActivity.showTab(this, "com.valsaro.intent.action.planservices");
                        finish();
                    }
                }
                break;

        }
    }

    /**
     * The Handler is built on the thread that constructs the activity, so handleMessage runs there
     * and may touch views. Because messages are queued, they are handled only after onCreate has
     * returned, by which point mLoadingView and mContentView are assigned.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Handle any messages we may have received
            switch (msg.what) {
                case FEATURES_ERROR:
                    if (mDataUpsell) {
                        // The cast holds because onDataRequestFinished sends FEATURES_ERROR only
                        // with a non-null DataException as obj.
                        Metrics.addTransactionMetric("SERVICE_DATA_POSTPAID", "", "error", "ADD:" + ((DataException) msg.obj).getUserMessage());
                    } else {
                        Metrics.addTransactionMetric("SERVICE_POSTPAID", "", "error", "ADD:" + ((DataException)msg.obj).getUserMessage());
                    }

                    mUserEntryError = true;
                    mLoadingView.setErrorState(getString(R.string.feature_postpaid_conf_system_error));
                    break;

                case CHANGE_FEATURE_SUCCESS:
                    ChangeFeaturesPostpaidData result = (ChangeFeaturesPostpaidData) msg.obj;
                    // A null result means the request reported no error but also returned no data.
                    // It is treated as a failure below.
                    if (result != null) {
                        // Check if it was a success
                        if (result.isSuccessful()) {
                            // A non-null result can still report failure. Only isSuccessful()
                            // decides whether the success screen is shown.
                            displaySuccessState(result);
                        } else {
                            mUserEntryError = true;
                            mLoadingView.setErrorState(getString(R.string.feature_postpaid_conf_system_error));
                            if (mDataUpsell) {
                                Metrics.addTransactionMetric("SERVICE_DATA_POSTPAID", "", "error", "ADD:" + result.getErrorCode());
                            } else{
                                Metrics.addTransactionMetric("SERVICE_POSTPAID", "", "error", "ADD:" + result.getErrorCode());
                            }
                        }
                    } else { // Data model returned null
                        mUserEntryError = true;
                        mLoadingView.setErrorState(getString(R.string.feature_postpaid_conf_system_error));
                        if (mDataUpsell) {
                            Metrics.addTransactionMetric("SERVICE_DATA_POSTPAID", "", "error", "ADD:Data returned null");
                        } else {
                            Metrics.addTransactionMetric("SERVICE_POSTPAID", "", "error", "ADD:Data returned null");
                        }
                    }

                    break;
            }
        }
    };

    private void displaySuccessState(ChangeFeaturesPostpaidData data) {
        mLoadingView.hide();
        mContentView.setVisibility(View.VISIBLE);
        findViewById(R.id.navbar).setVisibility(View.VISIBLE);

        // If the number is blank, the whole selected-number group is hidden. Otherwise the
        // formatted number is shown, followed by ", " and the line name when that name is not
        // blank.
        if ( Utils.isNotBlank(mMSISDN) ) {
            String number = PhoneNumberUtils.formatNumber(mMSISDN);
            if ( Utils.isNotBlank(mMSISDNName) ) {
                number +=  ", " + mMSISDNName;
            }
            TextView selectedMSISDN = (TextView) findViewById(R.id.selected_msisdn);
            selectedMSISDN.setText(number);
        } else {
            findViewById(R.id.selected_msisdn_group).setVisibility(View.GONE);
        }

        if (mDataUpsell) {
            // For data upsell, the success metric still appends getErrorCode() after "ADD:". The
            // other path logs just "ADD".
            Metrics.addTransactionMetric("SERVICE_DATA_POSTPAID", "", "success", "ADD:" + data.getErrorCode());
        } else {
            Metrics.addTransactionMetric("SERVICE_POSTPAID", "", "success", "ADD");
        }

        // Be sure to wipe feature data from the cache
        DataManager.clearCache(null);

        // Display the data
        TextView featureDescription = (TextView) findViewById(R.id.feature_description);
        featureDescription.setText(mFeatureDescription);

        TextView featureLongDescription = (TextView) findViewById(R.id.feature_long_description);
        featureLongDescription.setText(mFeatureLongDescription);

        TextView price = (TextView) findViewById(R.id.feature_price);
        // The price comes from the extras, not from the response, so a missing extra shows the
        // zero default.
        price.setText( Utils.convertFloatToDollarWith$(mFeaturePrice) );
    }

    @Override
    public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, DataException error) {
        // The error check comes first, so any data passed alongside an error is ignored.
        if (error != null) {
            mHandler.sendMessage(Message.obtain(mHandler, FEATURES_ERROR, error));
        } else {
            mHandler.sendMessage(Message.obtain(mHandler, CHANGE_FEATURE_SUCCESS, data));
        }
    }
}
