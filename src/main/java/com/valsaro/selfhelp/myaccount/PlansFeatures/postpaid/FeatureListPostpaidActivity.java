/*
 * Lists the postpaid features an account can add, grouped by category in an expandable list, plus
 * the features it already has. onCreate reads the account extras, requests eligible features
 * through DataManager and shows a loading view. The callback posts the result to mHandler, and
 * displaySuccessState adds the header and footers, stores the categories in mEligibleFeatures and
 * attaches ListAdapter, which reads that field. Tapping a feature row sends its fields to
 * FeatureDetailPostpaidActivity, and the additional services footer opens a web page.
 */
package com.valsaro.selfhelp.myaccount.PlansFeatures.postpaid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.model.EligibleFeaturesPostpaidData;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.control.LoadingView;

import java.util.ArrayList;

public class FeatureListPostpaidActivity extends Activity implements DataRequest.DataRequestCallback, View.OnClickListener {

    /**
     * Message codes for mHandler. A success message carries EligibleFeaturesPostpaidData, and an
     * error message carries the unread DataException.
     */
    private static final int FEATURES_SUCCESS = 1;
    private static final int FEATURES_ERROR = -1;

    private ExpandableListView mEligibleList;
    private LinearLayout mCurrentList;
    private LinearLayout mContentView;
    private LoadingView mLoadingView;
    private LayoutInflater mInflater;
    /**
     * These defaults are replaced from the extras in onCreate, where a missing string key gives
     * null.
     */
    private boolean mDataUpsell = false;
    private String mMSISDN = "";
    private String mMSISDNName = "";

    /**
     * Stays null until a result with at least one category arrives. ListAdapter reports zero
     * groups while it is null.
     */
    private ArrayList<EligibleFeaturesPostpaidData.FeatureCategory> mEligibleFeatures;

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FEATURES_SUCCESS:
                    displaySuccessState((EligibleFeaturesPostpaidData) msg.obj);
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

        if (extras == null) {
            finish();
        } else {
            mDataUpsell = extras.getBoolean("com.valsaro.selfhelp.DATA_UPSELL");
            mMSISDN = extras.getString("com.valsaro.selfhelp.MSISDN");
            mMSISDNName = extras.getString("com.valsaro.selfhelp.MSISDN_NAME");

            setContentView(R.layout.feature_list_postpaid_activity);
            WiFiMonitor.onResume();
            mEligibleList = (ExpandableListView) findViewById(R.id.feature_eligible_list);
            mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // The result is handled through mHandler's queue after onCreate returns, so the
            // loading and content views are assigned by then.
            DataManager.requestEligibleFeaturesPostpaid(this, mDataUpsell, mMSISDN);

            mLoadingView = (LoadingView) findViewById(R.id.loading_view);
            mContentView = (LinearLayout) findViewById(R.id.content);

            mLoadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);
            mContentView.setVisibility(View.GONE);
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

    private void displaySuccessState(EligibleFeaturesPostpaidData data) {
        String str;

        if (data != null) {
            // The header and footers are added before setAdapter, which older platform versions
            // require. Passing false for isSelectable keeps the header from being clicked.
            final View headerView = mInflater.inflate(R.layout.feature_list_postpaid_header, null, false);
            mEligibleList.addHeaderView(headerView, null, false);

            // Show the MSISDN, followed by the name if available
            if (Utils.isNotBlank(mMSISDN)) {
                str = PhoneNumberUtils.formatNumber(mMSISDN);
                if (Utils.isNotBlank(mMSISDNName)) {
                    str = str + ", " + mMSISDNName;
                }
                ((TextView) headerView.findViewById(R.id.selected_msisdn)).setText(str);
            } else {
                headerView.findViewById(R.id.selected_msisdn_group).setVisibility(View.GONE);
            }

            // Sort the eligible feature categories, if there are any
            if (data.getEligibleFeatureCategories().size() > 0) {
                // The list is sorted in place before the adapter reads it, so groups appear in the
                // sorted order.
                data.sortEligibleFeatures();
                mEligibleFeatures = data.getEligibleFeatureCategories();
            } else {
                // Set header message to No features available text
                ((TextView) headerView.findViewById(R.id.feature_eligible_instructions)).setText(R.string.feature_postpaid_none_available);
            }

            // The current features footer is added only when the account has some, and it cannot
            // be selected.
            if (data.getCurrentFeatures().size() > 0) {

                // Add "Current Features" footer
                final View currentHeader = mInflater.inflate(R.layout.feature_list_postpaid_footer_current, null, false);
                mCurrentList = (LinearLayout) currentHeader.findViewById(R.id.feature_current_list);
                mEligibleList.addFooterView(currentHeader, null, false);

                // Add current features within the list
                for (FeaturePostpaid curFeature : data.getCurrentFeatures()) {
                    final View curPlanRow = mInflater.inflate(R.layout.feature_plan_conflict_postpaid_row, mCurrentList, false);
                    ((TextView) curPlanRow.findViewById(R.id.item_title)).setText(curFeature.getDescription());
                    ((TextView) curPlanRow.findViewById(R.id.item_detail)).setText(Utils.convertFloatToDollarWith$(curFeature.getCost()));

                    mCurrentList.addView(curPlanRow);
                }
            }

            final View additionalServices = mInflater.inflate(R.layout.feature_list_postpaid_footer_link, null, false);
            additionalServices.findViewById(R.id.caption_text).setVisibility(View.GONE);
            ((TextView) additionalServices.findViewById(R.id.description_text)).setText(R.string.feature_postpaid_additional_services);
            additionalServices.setOnClickListener(this);

            // This footer is selectable. onClick recognises it only if this layout's root id is
            // additional_services_link; any other id falls into the feature-row branch.
            mEligibleList.addFooterView(additionalServices, null, true);
            mEligibleList.setAdapter(new ListAdapter());

            // Expand the first group
            if (data.getEligibleFeatureCategories().size() > 0) {
                // The first category is expanded after the adapter is set, since the group must
                // exist first.
                mEligibleList.expandGroup(0);
            }

            mLoadingView.hide();
            mContentView.setVisibility(View.VISIBLE);
        } else {
            // Reached only if null data is passed in. onDataRequestFinished never forwards null
            // here.
            mLoadingView.setErrorState(getString(R.string.feature_postpaid_none_available));
        }
    }

    @Override
    public void onClick(View v) {
        Bundle args;
        Intent nextIntent;

        switch (v.getId()) {
            case R.id.additional_services_link:
                final Uri uri = Uri.parse("http://u.upsell.example/upsell/addservices.do?origin=client");
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;

            // Every other clicked view is taken to be a child row whose tag getChildView set to
            // its FeaturePostpaid.
            default:
                // rows in eligible items list
                args = new Bundle();
                final FeaturePostpaid feature = (FeaturePostpaid) v.getTag();

                args.putString("com.valsaro.selfhelp.MSISDN", mMSISDN);
                args.putString("com.valsaro.selfhelp.MSISDN_NAME", mMSISDNName);
                args.putBoolean("com.valsaro.selfhelp.DATA_UPSELL", mDataUpsell);
                args.putString("com.valsaro.selfhelp.FEATURE_ID", feature.getFeatureId());
                args.putString("com.valsaro.selfhelp.FEATURE_DESCRIPTION", feature.getDescription());
                args.putString("com.valsaro.selfhelp.FEATURE_LONG_DESCRIPTION", feature.getLongDescription());
                args.putFloat("com.valsaro.selfhelp.FEATURE_PRICE", feature.getCost());
                args.putBoolean("com.valsaro.selfhelp.FEATURE_IS_DATA_SOC", feature.isDataSOC());

                nextIntent = new Intent(this, FeatureDetailPostpaidActivity.class);
                nextIntent.putExtras(args);
                startActivity(nextIntent);

                break;
        }
    }

    @Override
    public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, DataException e) {
        if (e != null) {
            mHandler.sendMessage(Message.obtain(mHandler, FEATURES_ERROR, e));
        } else if (data instanceof EligibleFeaturesPostpaidData) {
            mHandler.sendMessage(Message.obtain(mHandler, FEATURES_SUCCESS, data));
        }
    }

    /**
     * List adapter for eligible features
     */

    private class ListAdapter extends BaseExpandableListAdapter {

        // EXPANDABLE ROW: feature categories
        @Override
        public int getGroupCount() {
            // Zero groups while no categories are loaded, so the list is empty.
            return mEligibleFeatures != null ? mEligibleFeatures.size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mEligibleFeatures != null ? mEligibleFeatures.get(groupPosition) : null;
        }

        /**
         * Ids are plain positions, which matches hasStableIds returning false.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final EligibleFeaturesPostpaidData.FeatureCategory category = (EligibleFeaturesPostpaidData.FeatureCategory) getGroup(groupPosition);
            View listRow = convertView;
            if (listRow == null) {
                // Rows are inflated without a parent and reused through convertView, so the text
                // is set on every bind.
                listRow = mInflater.inflate(R.layout.multiline_usage_group_row, null, false);
            }
            if (category != null) {
                ((TextView) listRow.findViewById(R.id.text1)).setText(category.getCategoryName());
            } else {
                ((TextView) listRow.findViewById(R.id.text1)).setText("");
            }
            return listRow;
        }

        // CHILD ROW: features within a category
        @Override
        public int getChildrenCount(int groupPosition) {
            // Assumes groupPosition is within range, as reported by getGroupCount.
            return mEligibleFeatures != null ? mEligibleFeatures.get(groupPosition).getEligibleFeatures().size() : 0;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mEligibleFeatures != null ? mEligibleFeatures.get(groupPosition).getEligibleFeatures().get(childPosition) : null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Is non-null whenever there are groups to expand, because mEligibleFeatures is null
            // only when the group count is zero.
            final FeaturePostpaid feature = (FeaturePostpaid) getChild(groupPosition, childPosition);
            View convertViewToUse = convertView;
            if (convertViewToUse == null) {
                convertViewToUse = mInflater.inflate(R.layout.feature_plan_list_postpaid_row, null, false);
            }

            ((TextView) convertViewToUse.findViewById(R.id.item_title)).setText(feature.getDescription());
            ((TextView) convertViewToUse.findViewById(R.id.item_long_description)).setText(feature.getLongDescription());
            ((TextView) convertViewToUse.findViewById(R.id.item_detail)).setText(Utils.convertFloatToDollarWith$(feature.getCost()));

            // The tag is reset on every bind, because a recycled row still carries its previous
            // feature. onClick reads it to build the detail extras.
            convertViewToUse.setTag(feature);
            convertViewToUse.setOnClickListener(FeatureListPostpaidActivity.this);

            return convertViewToUse;
        }
    }
}
