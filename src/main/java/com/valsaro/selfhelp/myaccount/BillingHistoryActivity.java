/*
 * Shows a customer's billing history as an expandable list in which each bill period is a group
 * with one child row holding its charge breakdown. onCreate asks DataManager for the history
 * summary, and onDataRequestFinished forwards every reply to mHandler as a message, so all view
 * work runs on the handler's thread. Expanding a group requests that bill's details by sequence
 * number and records the number in mRequest until a success or error reply removes it.
 * getChildView reads that list together with each detail's loaded flag to pick a loading, error or
 * content state. The activity is its own adapter, reading everything from mData.
 */
package com.valsaro.selfhelp.myaccount;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.BillingHistoryData;
import com.valsaro.selfhelp.data.model.BillingHistoryDetailData;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.ViewUtils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.control.LoadingView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Group positions index the entries of mData directly, so group 0 is the first history entry,
 * which getGroupView labels as the current bill.
 */
public class BillingHistoryActivity extends Activity implements DataRequest.DataRequestCallback,
        DataRequest.DataRequestWithInputCallback, ExpandableListAdapter {
    /**
     * Intent extra key whose string value is put into the as_of text view.
     */
    public final static String AS_OF = "com.valsaro.selfhelp.AS_OF";

    /**
     * Intent extra key whose CharSequence value is copied into a SpannableStringBuilder before
     * display, so any styling spans it carries are kept.
     */
    public final static String BILL_HDR = "com.valsaro.selfhelp.BILL_HDR";

    /**
     * Message codes for mHandler: -1 carries a DataException in obj, -2 carries the failed
     * request's input string, and 1 carries a DataObject.
     */
    private static final int BILLING_HISTORY_ERROR_MSG = -1;

    private static final int BILLING_HISTORY_EXCEPTION = -2;

    private static final int BILLING_HISTORY_SUCCESS = 1;

    private LinearLayout mContentView;

    /**
     * Stays null until setupList receives a history with at least one entry; while it is null, the
     * group count is 0 and getGroup and getChild return null.
     */
    private BillingHistoryData mData;

    private LayoutInflater mInflater;

    private LoadingView mLoadingView;

    /**
     * Sequence numbers of detail requests that have been sent but not answered; the synchronized
     * wrapper makes each single add, remove or contains call atomic.
     */
    private final List<Integer> mRequest = Collections
            .synchronizedList(new LinkedList<Integer>());

    /**
     * Runnable to refresh content of list
     */
    final Runnable mRunRefreshList = new Runnable() {
        @Override
        public void run() {
            // invalidateViews redraws the visible rows, which calls getGroupView and getChildView
            // again; this is how loaded-flag changes reach the screen, because
            // registerDataSetObserver keeps no observers.
            refreshList();
        }
    };

    /**
     * Created during field initialization, so it is bound to the looper of the thread that
     * constructs the activity; every handled message comes from onDataRequestFinished.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BILLING_HISTORY_SUCCESS:
                    displayData((DataObject) msg.obj);
                    break;
                case BILLING_HISTORY_ERROR_MSG:
                    displayErrorMessage(((DataException) msg.obj).getUserMessage());
                    break;
                case BILLING_HISTORY_EXCEPTION:
                    handleDetailDataError((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Window features have to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.billing_history);

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mContentView = (LinearLayout) findViewById(R.id.content);

        Metrics.addPageMetric("MAM", "BILL_DETAILS");
        Bundle bundle = getIntent().getExtras();

        // The extras are optional; without them the as_of and description views keep whatever text
        // the layout gives them.
        if (bundle != null) {
            String asof = bundle.getString(AS_OF);
            CharSequence billHeader = bundle.getCharSequence(BillingHistoryActivity.BILL_HDR);
            SpannableStringBuilder hdr = new SpannableStringBuilder(billHeader);
            TextView textView = (TextView) findViewById(R.id.as_of);
            textView.setText(asof);

            TextView descriptionView = (TextView) findViewById(R.id.description_text);
            descriptionView.setText(hdr);
        }

        ExpandableListView lv = (ExpandableListView) findViewById(R.id.list);
        // At this point mData is null, so the list shows no groups until setupList installs the
        // data.
        lv.setAdapter((ExpandableListAdapter) this);
        WiFiMonitor.onResume();
        // The content stays hidden behind the loading view until setupList succeeds or an error
        // state replaces the loading message.
        DataManager.requestBillingHistoryData(this);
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

    private void refreshList() {
        ExpandableListView lv = (ExpandableListView) findViewById(R.id.list);
        lv.invalidateViews();
    }

    private void displayData(DataObject data) {
        // Expanding group 0 calls back into onGroupExpanded, which requests the details for the
        // first entry right after the summary arrives.
        if (data instanceof BillingHistoryData) {
            setupList((BillingHistoryData) data);
            ExpandableListView lv = (ExpandableListView) findViewById(R.id.list);
            lv.expandGroup(0);
        } else if (data instanceof BillingHistoryDetailData) {
            BillingHistoryDetailData detailData = (BillingHistoryDetailData) data;
            Integer key = detailData.getSeqNumber();

            // The key is an Integer, so remove(key) removes by value rather than by index, and
            // negative sequence numbers are never looked up.
            if (key >= 0 && mRequest.contains(key)) {
                try {
                    if (mRequest.size() > 0) {
                        mRequest.remove(key);
                    }
                } catch (Exception e) {
                }
            }
            detailData.setLoaded(true);

            // The reply replaces the placeholder detail with the same sequence number, and the
            // loop stops at the first match, so only one row is updated.
            for (int i = 0; i < mData.getHistoryCount(); i++) {
                if (detailData.getSeqNumber() == mData.getDetail(i).getSeqNumber()) {
                    mData.setHistoryDetail(i, detailData);
                    refreshList();
                    return;
                }
            }
        }
    }

    private void displayErrorMessage(CharSequence errorText) {
        // This error state is shown by the page-level loading view, which covers the whole content
        // area, not by an individual row.
        mLoadingView.setErrorState(errorText);
    }

    /**
     * requestInput is the JSON input of the failed detail request, so the bill is found through
     * its billSeqNo field, for example {"billSeqNo":"42"} gives 42, and a missing field gives -1.
     * Marking the detail not loaded after removing it from mRequest makes getChildView show the
     * error state; any parsing failure is caught and nothing changes.
     */
    private void handleDetailDataError(String requestInput) {
        JSONObject object;
        try {
            object = new JSONObject(requestInput);
            int seqNo = Integer.parseInt(object.optString("billSeqNo", "-1"));

            Integer billSeqNo = new Integer(seqNo);
            if (mRequest.size() > 0) {
                mRequest.remove(billSeqNo);
            }

            for (int i = 0; i < mData.getHistoryCount(); i++) {
                BillingHistoryDetailData dt = mData.getDetail(i);
                if (dt.getSeqNumber() == billSeqNo) {
                    dt.setLoaded(false);
                    // The refresh is queued on mHandler, so it runs after the message being
                    // handled now has finished.
                    mHandler.post(mRunRefreshList);
                    break;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Summary errors are passed on with the exception so its user message can be shown, while
     * detail errors pass on the input string because it holds the sequence number. Errors for
     * other request types, and successful replies that are not one of the two billing data types,
     * produce no message.
     */
    @Override
    public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data,
                                      DataException exception, String input) {
        if (exception != null) {
            switch (request) {
                case BILLING_HISTORY_DATA:
                    mHandler.sendMessage(Message.obtain(mHandler,
                            BILLING_HISTORY_ERROR_MSG, exception));
                    break;
                case BILLING_HISTORY_DETAIL_DATA:
                    mHandler
                            .sendMessage(Message.obtain(mHandler, BILLING_HISTORY_EXCEPTION, input));
                    break;
            }
        } else if (data instanceof BillingHistoryData || data instanceof BillingHistoryDetailData) {
            mHandler.sendMessage(Message.obtain(mHandler, BILLING_HISTORY_SUCCESS, data));
        }
    }

    @Override
    public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data,
                                      DataException exception) {
        // Delegates to the four-argument form with a null input.
        onDataRequestFinished(request, data, exception, null);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        // A recycled row is reused as it is; only a missing row is inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.billing_history_group_row, null, false);
        }

        if (mData != null && mData.getHistoryCount() > 0) {
            String name;

            // Only group 0 uses the fixed current-bill label; the other groups show their
            // formatted end date.
            if (groupPosition == 0) {
                name = getString(R.string.bill_detail_current_bill);
            } else {
                name = Utils.format(mData.getHistoryEndDate(groupPosition));
            }

            TextView line1 = (TextView) convertView.findViewById(R.id.text1);
            line1.setText(name);
        }

        return convertView;
    }

    @Override
    public boolean isEmpty() {
        return (mData == null || mData.getHistoryCount() <= 0);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child object is the same end date that getGroup returns, since each group has
        // exactly one child.
        return mData == null ? null : mData.getHistoryEndDate(groupPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has one detail entry.
        return 1;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions; hasStableIds returns true, and getCombinedChildId and
        // getCombinedGroupId build on these ids.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        BillingHistoryDetailData data = null;
        boolean bLoaded = false;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.billing_history_child_row, null, false);
        }
        convertView.setFocusableInTouchMode(false);
        data = mData.getDetail(groupPosition);
        if (data != null) {
            bLoaded = data.isLoaded();
        }

        LoadingView itemLoadingView = (LoadingView) convertView.findViewById(R.id.loading_view);
        // There are three states: a loaded detail shows its table; an unloaded one whose sequence
        // number is still in mRequest shows a loading message; anything else shows the short
        // error, for example after handleDetailDataError has removed the number from mRequest.
        if (bLoaded) {
            itemLoadingView.hide();
            convertView.findViewById(R.id.content).setVisibility(View.VISIBLE);
            if (data != null) {
                setChildPlanView(data, convertView);
                setDiscountPlanView(data, convertView);
            }
        } else if (data != null && mRequest.contains(data.getSeqNumber())) {
            itemLoadingView.setLoadingState(R.string.loading);
            convertView.findViewById(R.id.content).setVisibility(View.GONE);
        } else {
            itemLoadingView.setErrorState(getText(R.string.error_short));
            convertView.findViewById(R.id.content).setVisibility(View.GONE);
        }

        // The divider is hidden only under the final group; with 3 groups, group 2 gives 2 >= 2,
        // so its divider is hidden.
        boolean lastGroup = groupPosition >= getGroupCount() - 1;
        convertView.findViewById(R.id.list_divider).setVisibility(
                lastGroup ? View.GONE : View.VISIBLE);

        return convertView;
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // The top bit marks a child id, the group id fills bits 32 to 62, and the child id fills
        // the low bits; group 3, child 0 gives 0x8000000300000000, while getCombinedGroupId(3)
        // gives 0x0000000300000000, so child ids and group ids never collide.
        return 0x8000000000000000L | ((groupId & 0x7FFFFFFFL) << 32) | childId;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return (groupId & 0x7FFFFFFFL) << 32;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mData == null ? null : mData.getHistoryEndDate(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mData == null ? 0 : mData.getHistoryCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // A request is sent only for a detail that is not loaded, and each such expansion sends a
        // new one even if an earlier request for that bill is still pending.
        if (mData != null && mData.getHistoryCount() > 0) {
            BillingHistoryDetailData data = mData.getDetail(groupPosition);
            if (data != null && !data.isLoaded()) {

                // The number is added before the request is made, so the child row drawn for this
                // expansion already shows the loading state.
                mRequest.add(new Integer(data.getSeqNumber()));
                DataManager.requestBillingHistoryDataDetail(this, data.getSeqNumber());
            }
        }
    }

    private void setupList(BillingHistoryData data) {
        // When there are no bills, mData is left as it was and an error message covers the page.
        if (data.getHistoryCount() <= 0) {
            displayErrorMessage(getText(R.string.bill_detail_no_bills));
        } else {
            mData = data;
            ExpandableListView lv = (ExpandableListView) findViewById(R.id.list);
            // Setting the adapter again makes the list re-read the group count from the newly
            // assigned mData.
            lv.setAdapter((ExpandableListAdapter) this);
            mLoadingView.hide();
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    private void setChildPlanView(BillingHistoryDetailData data, View view) {
        TableLayout histTable = (TableLayout) view.findViewById(R.id.bill_history_table);
        // Child rows are recycled, so the table is cleared first; without this, each redraw would
        // append another six rows.
        histTable.removeAllViews();

        // Monthly Charges
        ViewUtils.addRow(histTable, this, getString(R.string.bill_detail_charges),
                formatCurrencyValue(data.getMonthlyCharges()));

        // Usage Charges
        ViewUtils.addRow(histTable, this, getString(R.string.bill_detail_use_charges),
                formatCurrencyValue(data.getUsageCharges()));

        // Other Charges
        ViewUtils.addRow(histTable, this, getString(R.string.bill_detail_other_charges),
                formatCurrencyValue(data.getOtherCharges()));

        // Credits
        ViewUtils.addRow(histTable, this, getString(R.string.bill_detail_credits),
                formatCurrencyValue(data.getAdjustmentAmount()));

        // Taxes & Fees
        ViewUtils.addRow(histTable, this, getString(R.string.bill_detail_taxes),
                formatCurrencyValue(data.getTaxes()));

        // Bill Cycle Total
        ViewUtils.addRow(histTable, this, getString(R.string.bill_detail_total),
                formatCurrencyValue(data.getBillTotal()));
    }

    // The discount section is always hidden.
    private void setDiscountPlanView(BillingHistoryDetailData data, View view) {
        LinearLayout discountLayout = (LinearLayout) view.findViewById(R.id.discount_content);
        discountLayout.setVisibility(View.GONE);
    }

    private String formatCurrencyValue(String inStr) {
        // The amount string is used exactly as received, so "12.50" becomes "$12.50" and "-5.00"
        // becomes "$-5.00".
        return "$" + inStr;
    }
}
