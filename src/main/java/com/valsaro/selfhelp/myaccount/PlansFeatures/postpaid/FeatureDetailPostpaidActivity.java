/*
 * Shows one chosen postpaid feature and asks the backend to validate adding it to the account
 * before the user can submit. onCreate reads the account number, name and feature fields from the
 * launching intent's extras, starts the validation request through DataManager and shows a loading
 * view. The result reaches onDataRequestFinished, which posts it to mHandler so
 * displaySuccessState builds the screen on the activity's thread. displaySuccessState fills in the
 * account line, the feature rows, the conflicting features and any blocking condition, and gathers
 * the conflicting SOC codes into mConflicts. The submit button passes the same extras plus those
 * codes on to FeatureConfirmationPostpaidActivity.
 */
package com.valsaro.selfhelp.myaccount.PlansFeatures.postpaid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.model.ValidateChangeFeaturePostpaidData;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.control.LoadingView;

import java.util.ArrayList;

public class FeatureDetailPostpaidActivity extends Activity implements DataRequest.DataRequestCallback, View.OnClickListener {

    /**
     * Message codes for mHandler. A success message carries the returned DataObject, and an error
     * message carries the DataException, which the handler does not read.
     */
    private static final int VALIDATE_FEATURE_SUCCESS = 1;
    private static final int FEATURES_ERROR = -1;

    private LinearLayout mContentView;
    private LoadingView mLoadingView;
    private String mMSISDN;
    private String mMSISDNName;
    private boolean mDataUpsell;
    private String mFeatureId;
    private String mFeatureDescription;
    private String mFeatureLongDescription;
    private float mFeaturePrice;
    private boolean mFeatureIsDataSOC;
    /**
     * SOC codes of both current and pending conflicting features, filled by displaySuccessState
     * and sent as an extra on submit.
     */
    private final ArrayList<String> mConflicts = new ArrayList<>();

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * results posted from the data callback are handled on the UI thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VALIDATE_FEATURE_SUCCESS:
                    // The cast relies on the validation request being the only request this
                    // activity starts.
                    displaySuccessState((ValidateChangeFeaturePostpaidData) msg.obj);
                    break;

                case FEATURES_ERROR:
                    mLoadingView.setErrorState(getString(R.string.feature_postpaid_conf_system_error));
                    break;
            }
        }
    };

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Bundle extras = getIntent().getExtras();

        // Without extras nothing is read and no request starts; the activity just closes.
        if (extras == null) {
            finish();
        } else {
            mMSISDN = extras.getString("com.valsaro.selfhelp.MSISDN");
            mMSISDNName = extras.getString("com.valsaro.selfhelp.MSISDN_NAME");
            // A missing boolean or float key reads as false or 0, and a missing string key reads
            // as null.
            mDataUpsell = extras.getBoolean("com.valsaro.selfhelp.DATA_UPSELL");
            mFeatureId = extras.getString("com.valsaro.selfhelp.FEATURE_ID");
            mFeatureDescription = extras.getString("com.valsaro.selfhelp.FEATURE_DESCRIPTION");
            mFeatureLongDescription = extras.getString("com.valsaro.selfhelp.FEATURE_LONG_DESCRIPTION");
            mFeaturePrice = extras.getFloat("com.valsaro.selfhelp.FEATURE_PRICE");
            mFeatureIsDataSOC = extras.getBoolean("com.valsaro.selfhelp.FEATURE_IS_DATA_SOC");

            setContentView(R.layout.feature_detail_postpaid_activity);

            // Paired with WiFiMonitor.onPause in onPause.
            WiFiMonitor.onResume();

            findViewById(R.id.back_btn).setOnClickListener(this);
            findViewById(R.id.submit_btn).setOnClickListener(this);

            // The request starts before mLoadingView and mContentView are assigned. This works
            // because the result is queued on mHandler and handled only after onCreate returns.
            DataManager.requestValidateChangeFeaturePostpaidData(this, mFeatureId, mMSISDN);

            mLoadingView = (LoadingView) findViewById(R.id.loading_view);
            mContentView = (LinearLayout) findViewById(R.id.content);

            // Content and navbar stay hidden until displaySuccessState receives a non-null result
            // and shows them.
            mLoadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);
            mContentView.setVisibility(View.GONE);
            findViewById(R.id.navbar).setVisibility(View.GONE);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        super.onPause();
        WiFiMonitor.onPause();

    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        WiFiMonitor.onResume();

    }

    /** {@inheritDoc} */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen directly and consumes the key, so the default handling is
        // skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        Bundle args;
        Intent nextIntent;
        Uri uri;

        switch (v.getId()) {

            case R.id.back_btn:
                finish();
                break;

            // Rebuilds the incoming extras and adds the conflict codes. displaySuccessState
            // disables this button when a rate plan change is pending or the user is restricted.
            case R.id.submit_btn:
                args = new Bundle();

                args.putString("com.valsaro.selfhelp.MSISDN", mMSISDN);
                args.putString("com.valsaro.selfhelp.MSISDN_NAME", mMSISDNName);
                args.putBoolean("com.valsaro.selfhelp.DATA_UPSELL", mDataUpsell);
                args.putString("com.valsaro.selfhelp.FEATURE_ID", mFeatureId);
                args.putString("com.valsaro.selfhelp.FEATURE_DESCRIPTION", mFeatureDescription);
                args.putString("com.valsaro.selfhelp.FEATURE_LONG_DESCRIPTION", mFeatureLongDescription);
                args.putFloat("com.valsaro.selfhelp.FEATURE_PRICE", mFeaturePrice);
                args.putBoolean("com.valsaro.selfhelp.FEATURE_IS_DATA_SOC", mFeatureIsDataSOC);
                args.putStringArrayList("com.valsaro.selfhelp.FEATURE_CONFLICTS", mConflicts);

                nextIntent = new Intent(this, FeatureConfirmationPostpaidActivity.class);
                nextIntent.putExtras(args);
                startActivity(nextIntent);
                break;

            // This view gets its listener only in the unblocked branch of displaySuccessState.
            case R.id.terms_conditions:
                uri = Uri.parse("http://www.carrier.example/Templates/Popup.aspx?PAsset=Ftr_Ftr_TermsAndConditions&print=true");
                final Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
                break;

            // The listener for this link is set in displaySuccessState.
            case R.id.additional_services_link:
                uri = Uri.parse("http://u.upsell.example/upsell/addservices.do?origin=client");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds the screen from the validation result. A null result shows the system error message
     * instead.
     */
    private void displaySuccessState(ValidateChangeFeaturePostpaidData data) {
        String str;

        if (data != null) {
            mLoadingView.hide();
            mContentView.setVisibility(View.VISIBLE);
            findViewById(R.id.navbar).setVisibility(View.VISIBLE);

            // compile list of SOC Codes
            for (ValidateChangeFeaturePostpaidData.PostpaidConflict postpaidConflict : data.getCurrentConflictingFeatures()) {
                // Current conflicts are added before pending ones, and each conflict's code is
                // kept even when it has no detail to display.
                mConflicts.add(postpaidConflict.getSOCCode());
            }
            for (ValidateChangeFeaturePostpaidData.PostpaidConflict postpaidConflict : data.getPendingConflictingFeatures()) {
                mConflicts.add(postpaidConflict.getSOCCode());
            }

            // Show the MSISDN, followed by the name if available
            if (Utils.isNotBlank(mMSISDN)) {
                // The formatted number, then ", " and the name when one is set. With a blank name
                // only the number shows, and with a blank number the whole group is hidden.
                str = PhoneNumberUtils.formatNumber(mMSISDN);
                if (Utils.isNotBlank(mMSISDNName)) {
                    str = str + ", " + mMSISDNName;
                }
                ((TextView) findViewById(R.id.selected_msisdn)).setText(str);
            } else {
                findViewById(R.id.selected_msisdn_group).setVisibility(View.GONE);
            }

            // Set up current and selected data feature details, if applicable
            if (mDataUpsell) {
                // In data upsell mode the account's current data feature is shown above the
                // selected one. Its row is hidden when the result has no data feature.
                final FeaturePostpaid feature = data.getDataSOC();
                if (feature != null) {
                    final View currentRow = findViewById(R.id.feature_detail_current);

                    currentRow.setVisibility(View.VISIBLE);
                    ((TextView) currentRow.findViewById(R.id.feature_description)).setText(feature.getDescription());
                    ((TextView) currentRow.findViewById(R.id.feature_price)).setText(Utils
                            .convertFloatToDollarWith$(feature.getCost()));
                } else {
                    findViewById(R.id.feature_detail_current).setVisibility(View.GONE);
                }

                final View selectedRow = findViewById(R.id.feature_detail_selected);
                ((TextView) selectedRow.findViewById(R.id.feature_detail_selected_title)).setText(R.string.feature_postpaid_selected_data_plan);
                ((TextView) selectedRow.findViewById(R.id.feature_description)).setText(mFeatureDescription);
                ((TextView) selectedRow.findViewById(R.id.feature_long_description)).setText(mFeatureLongDescription);
                ((TextView) selectedRow.findViewById(R.id.feature_price)).setText(Utils.convertFloatToDollarWith$(mFeaturePrice));
            }
            // Set up selected feature detail
            else {
                // Outside upsell mode there is no current row, and the selected row uses the
                // generic feature title.
                findViewById(R.id.feature_detail_current).setVisibility(View.GONE);
                final View selectedRow = findViewById(R.id.feature_detail_selected);
                ((TextView) selectedRow.findViewById(R.id.feature_detail_selected_title)).setText(R.string.feature_common_selected_feature_title);
                ((TextView) selectedRow.findViewById(R.id.feature_description)).setText(mFeatureDescription);
                ((TextView) selectedRow.findViewById(R.id.feature_long_description)).setText(mFeatureLongDescription);
                ((TextView) selectedRow.findViewById(R.id.feature_price)).setText(Utils.convertFloatToDollarWith$(mFeaturePrice));
            }

            // Discounts are not shown
            findViewById(R.id.discounts).setVisibility(View.GONE);

            // Set up conflicts
            if (data.hasConflictsToDisplay()) {
                // Rows are made only for conflicts with detail available, current before pending.
                // A conflict without detail still adds its code to mConflicts but gets no row.
                findViewById(R.id.conflicts).setVisibility(View.VISIBLE);
                final LinearLayout conflictList = (LinearLayout) findViewById(R.id.conflict_list);
                final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View variableRow;
                final ArrayList<View> rows = new ArrayList<>();

                for (ValidateChangeFeaturePostpaidData.PostpaidConflict conflict : data.getCurrentConflictingFeatures()) {
                    if (conflict.isDetailAvailable()) {
                        // add row
                        variableRow = inflater.inflate(R.layout.feature_conflict_postpaid_row, conflictList, false);
                        ((TextView) variableRow.findViewById(R.id.item_title)).setText(conflict.getDescription());
                        ((TextView) variableRow.findViewById(R.id.item_cost)).setText(Utils.convertFloatToDollarWith$(conflict.getCost()));

                        rows.add(variableRow);
                    }
                }
                for (ValidateChangeFeaturePostpaidData.PostpaidConflict conflict : data.getPendingConflictingFeatures()) {
                    if (conflict.isDetailAvailable()) {
                        // add row
                        variableRow = inflater.inflate(R.layout.feature_conflict_postpaid_row, conflictList, false);
                        ((TextView) variableRow.findViewById(R.id.item_title)).setText(conflict.getDescription());
                        ((TextView) variableRow.findViewById(R.id.item_cost)).setText(Utils.convertFloatToDollarWith$(conflict.getCost()));

                        rows.add(variableRow);
                    }
                }
                // Add them to the layout
                for (int i = 0; i < rows.size(); i++) {
                    conflictList.addView(rows.get(i));
                }

            } else {
                findViewById(R.id.conflicts).setVisibility(View.GONE);
            }

            // Set up Additional Services link
            final View additionalServicesLink = findViewById(R.id.additional_services_link);
            additionalServicesLink.findViewById(R.id.caption_text).setVisibility(View.GONE);
            ((TextView) additionalServicesLink.findViewById(R.id.description_text)).setText(R.string.feature_postpaid_additional_services);
            additionalServicesLink.setOnClickListener(this);

            // Set up error conditions
            if (data.isPendingRatePlanChange()) {
                findViewById(R.id.user_restricted).setVisibility(View.GONE);
                findViewById(R.id.rate_plan_change_pending).setVisibility(View.VISIBLE);
                findViewById(R.id.agree_to_terms).setVisibility(View.GONE);

                ((Button) findViewById(R.id.submit_btn)).setEnabled(false);
            } else if (data.isUserRestricted()) {
                findViewById(R.id.user_restricted).setVisibility(View.VISIBLE);
                findViewById(R.id.rate_plan_change_pending).setVisibility(View.GONE);
                findViewById(R.id.agree_to_terms).setVisibility(View.GONE);

                ((Button) findViewById(R.id.submit_btn)).setEnabled(false);
            } else {
                findViewById(R.id.user_restricted).setVisibility(View.GONE);
                findViewById(R.id.rate_plan_change_pending).setVisibility(View.GONE);
                findViewById(R.id.agree_to_terms).setVisibility(View.VISIBLE);

                // Set up Terms and Conditions clickable link
                final View termsLink = findViewById(R.id.terms_conditions);
                termsLink.setOnClickListener(this);
                ((TextView) termsLink.findViewById(R.id.caption_text)).setText(R.string.terms_and_conditions);
                ((TextView) termsLink.findViewById(R.id.description_text)).setText(R.string.terms_and_conditions_click_here);
            }
        } else {
            mLoadingView.setErrorState(getString(R.string.feature_postpaid_conf_system_error));
        }
    }

    @Override
    public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, DataException e) {
        // Any result without an exception is forwarded as success, including null data, which
        // displaySuccessState turns into the error state.
        if (e != null) {
            mHandler.sendMessage(Message.obtain(mHandler, FEATURES_ERROR, e));
        } else {
            mHandler.sendMessage(Message.obtain(mHandler, VALIDATE_FEATURE_SUCCESS, data));
        }
    }
}
