/*
 * Shows current usage for every line on the account in an expandable list, with one group row per
 * line and one detail row below it. On create it asks the data manager for the account's service
 * lines; when they arrive the list is filled from them. Expanding a row marks that number as
 * pending and requests its usage, and the detail row shows a loading, error or filled state from
 * that pending set and the stored usage. Data callbacks are posted to a handler, so the list and
 * loading views are only touched on the handler's thread.
 */
package com.valsaro.selfhelp.myaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.CurrentActivityMSISDNData;
import com.valsaro.selfhelp.data.model.ServiceLinesData;
import com.valsaro.selfhelp.myaccount.PlansFeatures.postpaid.FeatureListPostpaidActivity;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.control.LoadingView;

import java.util.LinkedList;

/**
 * The activity is its own expandable-list adapter, so each adapter method reads straight from
 * mData and mRequestBucket.
 */
public class MultiLineUsageActivity extends Activity implements DataRequest.DataRequestCallback, View.OnClickListener,
        ExpandableListAdapter {
    private LoadingView mLoadingView;
    private View mContentView;
    private LayoutInflater mInflater;

    /**
     * Stays null until the service lines arrive; the adapter's count and lookup methods return 0
     * or null until then.
     */
    private ServiceLinesData mData;

    /**
     * Numbers whose usage request is still in flight; getChildView shows a loading state for these
     * and an error state for lines with neither pending nor loaded usage.
     */
    private final LinkedList<String> mRequestBucket = new LinkedList<String>();

    /**
     * Message codes: 1 carries a DataObject to display, -1 a service-lines DataException for the
     * page error, and -2 a usage failure for one row.
     */
    private static final int MULTILINE_USAGE_SUCCESS = 1;
    private static final int MULTILINE_USAGE_ERROR_MSG = -1;
    private static final int MULTILINE_USAGE_EXCEPTION = -2;

    /**
     * Created as a field while the activity is built, so it dispatches on that thread and keeps
     * view work off the callback thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MULTILINE_USAGE_ERROR_MSG:
                    // Only service-lines failures use this code, and they replace the whole page
                    // with an error.
                    displayErrorMessage(((DataException) msg.obj).getUserMessage());
                    break;
                case MULTILINE_USAGE_SUCCESS:
                    displayData((DataObject) msg.obj);
                    break;
                case MULTILINE_USAGE_EXCEPTION:
                    handleUsageFailure((Exception) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.multiline_usage);

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mContentView = findViewById(R.id.content);
        Metrics.addPageMetric("CUA", "MULTI_USAGE");
        ((ExpandableListView) findViewById(R.id.list)).setAdapter(this);

        WiFiMonitor.onResume();
        // The list stays empty and the loading view covers the content until this request reports
        // back through onDataRequestFinished.
        DataManager.requestServiceLinesData(this);

        mLoadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);
        mContentView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        WiFiMonitor.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        WiFiMonitor.onPause();
    }

    /**
     * Redraws the visible rows in place, so each detail row re-reads its bucket and the pending
     * set.
     */
    private void refreshList() {
        ((ExpandableListView) findViewById(R.id.list)).invalidateViews();
    }

    /***********************************
     * Data Request Handling Methods
     *****************************************/
    private void displayData(DataObject data) {
        // Anything other than a service-lines result is cast to a single line's usage;
        // onDataRequestFinished only posts these two types.
        if (data instanceof ServiceLinesData) {
            setupServiceLines((ServiceLinesData) data);
        } else {
            usageBucketReceived((CurrentActivityMSISDNData) data);
        }
    }

    private void displayErrorMessage(CharSequence errorText) {
        mLoadingView.setErrorState(errorText);
    }

    /**
     * Drops the oldest pending number, so on redraw that row has no pending entry and no usage and
     * shows the short error text.
     */
    private void handleUsageFailure(Exception exception) {
        if (!mRequestBucket.isEmpty()) {
            String number = mRequestBucket.removeFirst();
        }
        refreshList();
    }

    /**
     * May run off the UI thread, so each outcome is posted to mHandler rather than handled here.
     */
    public void onDataRequestFinished(DataObject.DataObjectType type, DataObject data, DataException exception) {
        if (exception != null) {
            switch (type) {
                case CURRENT_ACTIVITY_MSISDN_DATA:
                    mHandler.sendMessage(Message.obtain(mHandler, MULTILINE_USAGE_EXCEPTION, exception));
                    break;
                case SERVICE_LINES_DATA:
                    // With an exception, other types are ignored, and without one, data of any
                    // other type is dropped.
                    mHandler.sendMessage(Message.obtain(mHandler, MULTILINE_USAGE_ERROR_MSG, exception));
                    break;
            }
        } else if (data instanceof ServiceLinesData || data instanceof CurrentActivityMSISDNData) {
            mHandler.sendMessage(Message.obtain(mHandler, MULTILINE_USAGE_SUCCESS, data));
        }
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Each line's header reads as the formatted number followed by a label.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View result = convertView;
        String name, phone;

        if (result == null) {
            result = mInflater.inflate(R.layout.multiline_usage_group_row, null, false);
        }

        name = mData.getName(groupPosition);
        phone = PhoneNumberUtils.formatNumber(mData.getNumber(groupPosition));
        TextView tv = (TextView) result.findViewById(R.id.text1);

        // With a number formatted as 555-0100, a user line gets ", " plus the my-line string,
        // another line with name Ann gets ", Ann", and a blank name leaves the number alone.
        phone = phone + (mData.getIsUser(groupPosition) ? ", " + getString(R.string.multiline_my_line)
                : ((Utils.isNotBlank(name)) ? ", " + name : ""));
        tv.setText(phone);
        return result;
    }

    /**
     * Only one child exists per group, so this builds the whole usage panel for the line at
     * groupPosition.
     */
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        View result = convertView;

        if (result == null) {
            result = mInflater.inflate(R.layout.multiline_usage_child_row, null, false);
        }

        // Keeps the detail row from taking focus in touch mode, in line with isChildSelectable
        // returning false.
        result.setFocusableInTouchMode(false);

        String number = mData.getNumber(groupPosition);
        CurrentActivityMSISDNData bucket = mData.getBucket(number);

        View loadingView = result.findViewById(R.id.loading_view);
        LoadingView currentLoadingView = (LoadingView) loadingView;
        // Loaded usage wins over a pending request, so a redraw after usageBucketReceived shows
        // content even if the number was queued twice.
        if (bucket != null && bucket.isLoadingComplete()) {
            currentLoadingView.hide();
            result.findViewById(R.id.content).setVisibility(View.VISIBLE);
            setUsageView(bucket.hasVoicePlan(), bucket.isMinutesUnlimited(), bucket.getUsedMinutes(),
                    bucket.getRemainingMinutes(), ((TextView) result.findViewById(R.id.text1)),
                    result.findViewById(R.id.usage_title1));
            setUsageView(
                    bucket.isMessagesBucketAvaialble() && bucket.getIncludedMessages() > 0,
                    bucket.isMessgaesUnlimited(), bucket.getUsedMessages(), bucket.getRemainingMessages(),
                    ((TextView) result.findViewById(R.id.text2)), result.findViewById(R.id.usage_title2));

            // The button is rebuilt on every bind because rows are recycled; its tag carries the
            // group position for onClick.
            View upgradeDataPlanBtn = result.findViewById(R.id.upgrade_data_plan).findViewById(
                    R.id.upgrade_data_plan_btn);
            upgradeDataPlanBtn.setOnClickListener(this);
            TextView captionText = ((TextView) upgradeDataPlanBtn.findViewById(R.id.caption_text));
            captionText.setText(R.string.throttle_upgrade_data_plan_title);
            TextView descText = ((TextView) upgradeDataPlanBtn.findViewById(R.id.description_text));
            descText.setText(R.string.throttle_upgrade_data_plan);
            upgradeDataPlanBtn.setTag(groupPosition);
            // Hidden before the data and roaming helpers run, because either helper may show it
            // again and a recycled row must not keep an old visible state.
            result.findViewById(R.id.upgrade_data_plan).setVisibility(View.GONE);

            setDataUsageView(bucket, result);
            setDataRoamingUsageView(bucket, result);

            // Mirrors the show tests of the three sections, so the no-buckets message appears only
            // when voice, messages and data are all hidden.
            boolean hasBuckets=(bucket.hasVoicePlan() ||
                    (bucket.isMessagesBucketAvaialble() && bucket.getIncludedMessages() > 0) ||
                    bucket.isUnlimitedData() || bucket.getIncludedData() > 0);
            result.findViewById(R.id.nobuckets).setVisibility(
                    hasBuckets ? View.GONE : View.VISIBLE);
        }
        else if (mRequestBucket.contains(number)) {
            // The number is still pending, so a spinner replaces the content.
            currentLoadingView.setLoadingState(R.string.loading);
            result.findViewById(R.id.content).setVisibility(View.GONE);
        }
        else {
            // Neither loaded nor pending, which is the state left after handleUsageFailure or
            // before the row is expanded.
            currentLoadingView.setErrorState(getText(R.string.error_short));
            result.findViewById(R.id.content).setVisibility(View.GONE);
        }

        // Hides the divider under the last group; with 3 groups, group 2 satisfies 2 >= 2 and gets
        // no divider.
        result.findViewById(R.id.list_divider).setVisibility(
                groupPosition >= (getGroupCount() - 1) ? View.GONE : View.VISIBLE);

        return result;
    }

    /**
     * Hides both views when the bucket is not shown; otherwise builds the used count, padded with
     * five spaces, followed by either the unlimited tag or the remaining count.
     */
    private void setUsageView(boolean showBucket, boolean unlimited, int used, int remaining,
                              TextView text, View title) {
        if (!showBucket) {
            text.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
        } else {
            String tusedText;

            text.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);

            // For used 120 and remaining 380 on a limited plan the text becomes used-label ": 120
            // " then remaining-label ": 380".
            tusedText = getText(R.string.usagedetails_used) + ": ";

            tusedText += (used + "     ");

            if (unlimited) {
                text.setText(tusedText + "(" + getText(R.string.usagedetails_unlimited) + ")");
            } else {
                text.setText(tusedText + getText(R.string.usagedetails_remaining) + ": " + remaining);
            }
        }
    }

    /**
     * Fills the data section and may reveal the upgrade button, so it must run after getChildView
     * hides that button.
     */
    private void setDataUsageView(CurrentActivityMSISDNData bucket, View result) {
        View dataTitle = result.findViewById(R.id.usage_title3);
        View throttledView = result.findViewById(R.id.throttled);
        TextView usageDetails = ((TextView) result.findViewById(R.id.text3));
        View upgradeBtn = result.findViewById(R.id.upgrade_data_plan);

        TextView throttleFootnote = ((TextView) result.findViewById(R.id.data_usage_footnote_text));
        // Reset first because the row may be recycled from a line that showed the footnote.
        throttleFootnote.setVisibility(View.GONE);

        // Data is shown only for an unlimited plan or a positive data allowance, the same test
        // hasBuckets uses.
        if(!bucket.isUnlimitedData() && bucket.getIncludedData() <= 0) {
            usageDetails.setVisibility(View.GONE);
            dataTitle.setVisibility(View.GONE);
            throttledView.setVisibility(View.GONE);
        } else {
            usageDetails.setVisibility(View.VISIBLE);
            dataTitle.setVisibility(View.VISIBLE);
            throttledView.setVisibility(View.GONE);

            // Unlimited plans show used data and the unlimited label and never a remaining amount.
            if (bucket.isUnlimitedData()) {
                String unlimitedTxt="";

                if (bucket.isPostPaid()) {
                    // A throttled line gets the alert, and a line only near the limit gets the
                    // warning; both show the upgrade button.
                    if (bucket.isDataThrottled()) {
                        throttledView.setVisibility(View.VISIBLE);
                        ((TextView) throttledView.findViewById(R.id.throttled_msg)).setText(getString(R.string.throttle_alert));
                        upgradeBtn.setVisibility(View.VISIBLE);
                    } else if(bucket.isNearThrottleLimit()) {
                        throttledView.setVisibility(View.VISIBLE);
                        ((TextView)throttledView.findViewById(R.id.throttled_msg)).setText(getString(R.string.throttle_warning));
                        upgradeBtn.setVisibility(View.VISIBLE);
                    } else {
                        throttledView.setVisibility(View.GONE);
                    }

                    if(bucket.getThrottleLimit() == 0) {    // Unlimited data plan
                        unlimitedTxt = "("+ Utils.formatLargeSize(bucket.getUsedData()) + " " + getString(R.string.usagedetails_used) +
                                " | " + getString(R.string.usagedetails_unlimited)+")";
                        usageDetails.setText(unlimitedTxt);
                    } else {
                        // A non-zero throttle limit is appended after the unlimited label with an
                        // asterisk, and the footnote explaining the asterisk is made visible.
                        unlimitedTxt = "("+Utils.formatLargeSize(bucket.getUsedData()) + " " + getString(R.string.usagedetails_used) +
                                " | " + getString(R.string.usagedetails_unlimited) + " (" + Utils.formatLargeSize(bucket.getThrottleLimit())+"*))";
                        usageDetails.setText(unlimitedTxt);
                        throttleFootnote.setText("*"+getString(R.string.unlimited_data_footnote_msg));
                        throttleFootnote.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Non-postpaid unlimited lines get the plain text with no throttle banner or
                    // footnote.
                    unlimitedTxt = "("+ Utils.formatLargeSize(bucket.getUsedData()) + " " + getString(R.string.usagedetails_used) +
                            " | " + getString(R.string.usagedetails_unlimited)+")";
                    usageDetails.setText(unlimitedTxt);
                }


            } else {
                // Capped plans show used and remaining data, both passed through
                // Utils.formatLargeSize.
                String capTxt = "("+Utils.formatLargeSize(bucket.getUsedData()) + " " + getString(R.string.usagedetails_used) +
                        " | " + Utils.formatLargeSize(bucket.getRemainingData()) + " " + getString(R.string.usagedetails_remaining) +")";
                usageDetails.setText(capTxt);
            }
        }
    }

    /**
     * Like setDataUsageView it may show the shared upgrade button, so it also relies on
     * getChildView having hidden it first.
     */
    private void setDataRoamingUsageView(CurrentActivityMSISDNData bucket, View result) {
        // Data roaming usage is shown only for postpaid or business/government accounts near or at the roaming cap
        View dataRoamingUsageView = result.findViewById(R.id.roaming);
        TextView usageDetails = null;
        View upsellLink = result.findViewById(R.id.upgrade_data_plan);

        if (!bucket.isPostPaid() && !bucket.isBusinessOrGovernment()) {
            dataRoamingUsageView.setVisibility(View.GONE);
        } else {
            // The capped check comes first, so a line that is both capped and near the cap gets
            // the alert text rather than the warning.
            if (bucket.isDataRoamingCapped()) {
                dataRoamingUsageView.setVisibility(View.VISIBLE);
                String capTxt = "("+Utils.formatLargeSize(bucket.getDataRoamingUsed()) + " " + getString(R.string.usagedetails_used) +
                        " | " + Utils.formatLargeSize(bucket.getDataRoamingRemaining()) + " "
                        + getString(R.string.usagedetails_remaining) +")";
                usageDetails = ((TextView)dataRoamingUsageView.findViewById(R.id.text4));
                usageDetails.setText(capTxt);

                ((TextView)dataRoamingUsageView.findViewById(R.id.roaming_msg)).setText(getString(R.string.data_roaming_alert));
                upsellLink.setVisibility(View.VISIBLE);
            } else if (bucket.isNearDataRoamingCap()) {

                // Same used and remaining text as the capped case, with the warning message in
                // place of the alert.
                dataRoamingUsageView.setVisibility(View.VISIBLE);
                String capTxt = "("+Utils.formatLargeSize(bucket.getDataRoamingUsed()) + " " + getString(R.string.usagedetails_used) +
                        " | " + Utils.formatLargeSize(bucket.getDataRoamingRemaining()) + " "
                        + getString(R.string.usagedetails_remaining) +")";
                usageDetails = ((TextView)dataRoamingUsageView.findViewById(R.id.text4));
                usageDetails.setText(capTxt);
                ((TextView)dataRoamingUsageView.findViewById(R.id.roaming_msg)).setText(getString(R.string.data_roaming_warning));
                upsellLink.setVisibility(View.VISIBLE);
            } else {
                dataRoamingUsageView.setVisibility(View.GONE);
            }
        }
    }


    public boolean hasStableIds() {
        return true;
    }

    public boolean isEmpty() {
        // Counts zero or below are treated as empty, as is the null state before the service lines
        // load.
        return (mData == null || mData.getCount() <= 0);
    }

    /**
     * The adapter keeps no observers, so changes reach the list through setupServiceLines
     * re-setting the adapter or refreshList invalidating views.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    public Object getChild(int groupPosition, int childPosition) {
        // Every group has one child, and it maps to the line's name regardless of childPosition.
        return (mData == null) ? null : mData.getName(groupPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    public long getCombinedChildId(long groupId, long childId) {
        // Group 3 with child 0 gives 0x8000000300000000; the top bit marks a child id, and the
        // group's low 31 bits sit in the upper word.
        return 0x8000000000000000L | ((groupId & 0x7FFFFFFFL) << 32) | (childId & ~0L);
    }

    public long getCombinedGroupId(long groupId) {
        // Group 3 gives 0x0000000300000000, the same layout as a child id but without the top bit,
        // so the two kinds never collide.
        return (groupId & 0x7FFFFFFFL) << 32;
    }

    public Object getGroup(int groupPosition) {
        // The group object is the raw line number, while the header shows it formatted.
        return (mData == null) ? null : mData.getNumber(groupPosition);
    }

    public int getGroupCount() {
        return (mData == null) ? 0 : mData.getCount();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; the only action in a row is the upgrade button, which handles
        // its own clicks.
        return false;
    }

    public void onGroupCollapsed(int groupPosition) {
    }

    /**
     * Each expand queues the number and starts a new request, even if usage for that line is
     * already stored.
     */
    public void onGroupExpanded(int groupPosition) {
        String number = mData.getNumber(groupPosition);
        mRequestBucket.add(number);
        DataManager.requestMultiUsageData(this, number);
    }

    /**
     * Hides the page spinner, stores the lines and sets the adapter again so the list re-reads the
     * group count, which was 0 while mData was null.
     */
    private void setupServiceLines(ServiceLinesData data) {
        mLoadingView.hide();
        mContentView.setVisibility(View.VISIBLE);

        mData = data;
        ((ExpandableListView) findViewById(R.id.list)).setAdapter(this);
    }

    /**
     * Takes the returned number off the pending list, stores the usage under that number, then
     * redraws so the row switches from loading to content.
     */
    private void usageBucketReceived(CurrentActivityMSISDNData bucket) {
        String number = bucket.getMSISDN();
        if (number != null && !mRequestBucket.contains(number)) {
        }
        // Removing a number that is not pending leaves the list unchanged.
        if (mRequestBucket.size() > 0) {
            mRequestBucket.remove(number);
        }
        mData.setBuckets(bucket.getMSISDN(), bucket);
        refreshList();
    }

    /**
     * The only handled click is the upgrade button built in getChildView.
     */
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.upgrade_data_plan_btn: // Start FeaturePlan Page
                // The tag is the group position set when the detail row was bound.
                int pos = (Integer) v.getTag();
                String msisdnName = "";
                // Picks the label with the same priority as the group header: my-line string, then
                // a non-blank name, else empty.
                if (mData.getIsUser(pos)) {
                    msisdnName = getString(R.string.multiline_my_line);
                } else if (Utils.isNotBlank(mData.getName(pos))) {
                    msisdnName = mData.getName(pos);
                }
                Bundle extras = new Bundle();
                // Opens the postpaid feature list for this line with its number, label and the
                // data-upsell flag set to true.
                extras.putString("com.valsaro.selfhelp.MSISDN", mData.getNumber(pos));
                extras.putString("com.valsaro.selfhelp.MSISDN_NAME", msisdnName);
                extras.putBoolean("com.valsaro.selfhelp.DATA_UPSELL", true);
                intent = new Intent(this, FeatureListPostpaidActivity.class);

                intent.putExtras(extras);
                startActivity(intent);
                break;
        }
    }
}
