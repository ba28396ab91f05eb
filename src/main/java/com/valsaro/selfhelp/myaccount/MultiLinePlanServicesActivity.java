/*
 * Shows every line on the account as a group in an expandable list, with the activity itself
 * acting as the list's adapter. onCreate requests the service-lines data. onDataRequestFinished
 * posts each result to mHandler, and the handler makes the view changes on the main thread.
 * Expanding a group adds that line's number to mRequestBucket and requests its plan. Each child
 * row then shows the stored plan, a loading state while the number is pending, or an error. A
 * postpaid plan's button opens the postpaid feature list for that line.
 */
package com.valsaro.selfhelp.myaccount;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.MultiPlanData;
import com.valsaro.selfhelp.data.model.ServiceLinesData;
import com.valsaro.selfhelp.myaccount.PlansFeatures.postpaid.FeatureListPostpaidActivity;
import com.valsaro.selfhelp.utils.StringPair;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.ViewUtils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.control.LoadingView;

import java.util.ArrayList;
import java.util.LinkedList;

public class MultiLinePlanServicesActivity extends Activity implements DataRequest.DataRequestCallback, View.OnClickListener, ExpandableListAdapter {

	/**
	 * Message codes: success carries the received DataObject, the error code carries the
	 * DataException from the service-lines request, and the exception code carries a failed plan
	 * request's exception.
	 */
	private static final int MULTILINE_PLAN_SUCCESS = 1;
	private static final int MULTILINE_PLAN_ERROR_MSG = -1;
	private static final int MULTILINE_PLAN_EXCEPTION = -2;

	/**
	 * Stays null until the service lines arrive; getGroupCount reports 0 until then, so the row
	 * builders only run once this is set.
	 */
	private ServiceLinesData mData;
	private LayoutInflater mInflater;
	private View mContentView;
	private LoadingView mLoadingView;
	/**
	 * Numbers whose plan request is still pending. Expanding the same group twice adds its number
	 * twice, and each removal takes out one entry.
	 */
	private final LinkedList<String> mRequestBucket = new LinkedList<String>();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.multiline_usage);
		((TextView) findViewById(R.id.title_header)).setText(R.string.planservices_title);
		((TextView) findViewById(R.id.title_subheader)).setText(R.string.multiline_plan_subtitle);

		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		mContentView = findViewById(R.id.content);

		Metrics.addPageMetric("PLS", "MULTI_PLAN");

		ExpandableListView list = (ExpandableListView) findViewById(R.id.list);
		// The adapter is set before any data exists, so the list starts out empty.
		list.setAdapter(this);

		WiFiMonitor.onResume();
		// Until setupServiceLines runs, the loading view shows and the content stays hidden.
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
	 * The observer methods are left blank, so the list is never notified of changes; callers must
	 * force a redraw through this method after changing plan state.
	 */
	private void refreshList() {
		ExpandableListView list = (ExpandableListView) findViewById(R.id.list);
		list.invalidateViews();
	}

	/**
	 * onDataRequestFinished only forwards these two types, so anything that is not service lines
	 * is cast as a plan.
	 */
	protected void displayData(DataObject data) {
		if (data instanceof ServiceLinesData) {
			setupServiceLines((ServiceLinesData) data);
		}
		else {
			usageBucketReceived((MultiPlanData) data);
		}
	}

	private void displayErrorMessage(CharSequence text) {
		mLoadingView.setErrorState(text);
	}

	/**
	 * Removes the oldest pending number without using the exception. On the redraw, any expanded
	 * line that has neither a plan nor a pending entry shows the error state.
	 */
	private void handlePlanDownloadFailure(Exception exception) {
		if (!mRequestBucket.isEmpty()) {
			mRequestBucket.removeFirst();
		}
		refreshList();
	}

	/**
	 * Created on the main thread during construction, so its messages run on that thread's looper,
	 * where views may be changed.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MULTILINE_PLAN_SUCCESS:
				displayData((DataObject) msg.obj);
				break;
			case MULTILINE_PLAN_ERROR_MSG:
				DataException exception = (DataException) msg.obj;
				displayErrorMessage(exception.getUserMessage());
				break;
			case MULTILINE_PLAN_EXCEPTION:
				handlePlanDownloadFailure((Exception) msg.obj);
				break;
			}
		}
	};

	/**
	 * A service-lines failure replaces the whole screen with the exception's user message. A plan
	 * failure only affects the per-line rows. Other request types, and data of other classes, are
	 * dropped.
	 */
	@Override
	public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, DataException exception) {
		if (exception != null) {
			switch (request) {
			case SERVICE_LINES_DATA:
				mHandler.sendMessage(Message.obtain(mHandler, MULTILINE_PLAN_ERROR_MSG, exception));
				break;
			case MULTI_PLAN_DATA:
				mHandler.sendMessage(Message.obtain(mHandler, MULTILINE_PLAN_EXCEPTION, exception));
				break;
			}
		}
		else if (data instanceof ServiceLinesData || data instanceof MultiPlanData) {
			mHandler.sendMessage(Message.obtain(mHandler, MULTILINE_PLAN_SUCCESS, data));
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.multiline_usage_group_row, null, false);
		}

		String name = mData.getName(groupPosition);
		String number = PhoneNumberUtils.formatNumber(mData.getNumber(groupPosition));
		TextView group = (TextView) view.findViewById(R.id.text1);
		// The label is "number, my line" for the user's own line, "number, name" when a name is
		// present, and otherwise just the number.
		if (mData.getIsUser(groupPosition)) {
			group.setText(number + ", " + getString(R.string.multiline_my_line));
		}
		else if (Utils.isNotBlank(name)) {
			group.setText(number + ", " + name);
		}
		else {
			group.setText(number);
		}

		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.multiline_planservices_child_row, null, false);
		}
		// Keeps the row from taking touch focus away from the change-services button inside it.
		view.setFocusableInTouchMode(false);

		String msisdn = mData.getNumber(groupPosition);
		MultiPlanData planData = mData.getPlan(msisdn);
		LoadingView loadingView = (LoadingView) view.findViewById(R.id.loading_view);
		// Three states: a stored plan wins, then a pending request shows loading, and otherwise
		// the plan request failed or was dropped.
		if (planData != null) {
			loadingView.hide();
			view.findViewById(R.id.content).setVisibility(View.VISIBLE);
			setChildPlanView(planData, view, groupPosition);
		}
		else if (mRequestBucket.contains(msisdn)) {
			loadingView.setLoadingState(R.string.loading);
			view.findViewById(R.id.content).setVisibility(View.GONE);
		}
		else {
			loadingView.setErrorState(getText(R.string.error_short));
			view.findViewById(R.id.content).setVisibility(View.GONE);
		}

		// if in last group then remove the divider
		boolean isLastPosition = (groupPosition >= (getGroupCount() - 1)) ? true : false;
		view.findViewById(R.id.list_divider).setVisibility((isLastPosition) ? View.GONE : View.VISIBLE);
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return (mData == null || mData.getCount() <= 0);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// left blank
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// left blank
	}

	// Adapter
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return (mData == null) ? null : mData.getName(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each line has exactly one child, the panel that holds its plan.
		return 1;
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		// Sets the top bit to mark a child, puts the low 31 bits of the group id in the upper
		// half, and ORs in the child id. For example, group 3 and child 0 give 0x8000000300000000.
		return 0x8000000000000000L | ((groupId & 0x7FFFFFFFL) << 32) | (childId & 0xFFFFFFFF);
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		// The top bit stays clear, which keeps group ids apart from child ids. For example, group
		// 3 gives 0x0000000300000000.
		return (groupId & 0x7FFFFFFFL) << 32;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return (mData == null) ? null : mData.getNumber(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return (mData == null) ? 0 : mData.getCount();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Clicks are handled by the change-services button, not by the row.
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		// left blank
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		// Now is a good time to fetch data
		String number = mData.getNumber(groupPosition);
		mRequestBucket.add(number);
		DataManager.requestMultiPlanData(this, number);
	}

	/**
	 * Setting the adapter again makes the list reread the group count, because no observer exists
	 * to tell it about the new data.
	 */
	private void setupServiceLines(ServiceLinesData serviceLines) {
		mLoadingView.hide();
		mContentView.setVisibility(View.VISIBLE);
		mData = serviceLines;
		ExpandableListView list = (ExpandableListView) findViewById(R.id.list);
		list.setAdapter(this);
	}

	private void usageBucketReceived(MultiPlanData planData) {
		String msisdn = planData.getMsisdn();
		if ((msisdn != null) && (!mRequestBucket.contains(msisdn))) {
			// response for a line that was not requested; nothing is done
		}

		// If the response's number is not pending, nothing is removed, but the plan is still
		// stored below.
		if (mRequestBucket.size() > 0) {
			mRequestBucket.remove(msisdn);
		}
		// Plans are keyed by number, and getChildView looks them up the same way.
		mData.setPlan(planData.getMsisdn(), planData);
		refreshList();
	}

	/**
	 * Fills a reused child row, so every section is either set or cleared to drop content left
	 * over from another line.
	 */
	private void setChildPlanView(MultiPlanData planData, View view, int groupPosition) {
		SpannableStringBuilder planDetails = new SpannableStringBuilder();
		ArrayList<StringPair> buckets = planData.getBuckets();
		if (buckets != null) {
			for (StringPair bucket : buckets) {
				planDetails.append(bucket.name);
				if (Utils.isNotBlank(bucket.value)) {
					planDetails.append(" - ").append(bucket.value);
				}
				planDetails.append('\n');
			}
		}
		// Trims the newline after the last bucket. For example, buckets (Talk, 500) and (Text,
		// blank) build "Talk - 500\nText\n", which becomes "Talk - 500\nText".
		if (planDetails.length() > 0 && planDetails.charAt(planDetails.length() - 1) == '\n') {
			planDetails = (SpannableStringBuilder) planDetails.subSequence(0, planDetails.length() - 1);
		}

		TextView planDetailsView = ((TextView) view.findViewById(R.id.planservices_plan_details));
		planDetailsView.setText(planDetails);

		// The plan name and the currency-prefixed price appear only when the name is not blank;
		// otherwise both are blanked.
		if(Utils.isNotBlank(planData.getPlansServicesName())) {
			SpannableStringBuilder planPrice = new SpannableStringBuilder();
			SpannableStringBuilder pricePlanName = new SpannableStringBuilder();
			pricePlanName.append(Utils.validateString(planData.getPlansServicesName()));
			((TextView) view.findViewById(R.id.planservices_plan_name)).setText(pricePlanName);

			planPrice.append(getString(R.string.currency_symbol)).append(planData.getPlansPricePlan());
			((TextView) view.findViewById(R.id.planservices_plan_price)).setText(planPrice);
		}
		else {
			((TextView) view.findViewById(R.id.planservices_plan_name)).setText("");
			((TextView) view.findViewById(R.id.planservices_plan_price)).setText("");
		}

		TableLayout planTable = (TableLayout) view.findViewById(R.id.planservices_table);
		// Clears rows added when this view was last bound.
		planTable.removeAllViews();
		ArrayList<StringPair> list = planData.getPlansServicesBucketInfo();
		if(list != null && list.size() > 0) {
			for(int arrayListCounter=0; arrayListCounter < list.size(); arrayListCounter++) {
				StringPair planInfo = list.get(arrayListCounter);
				String planInfoName = Utils.validateString(planInfo.name);
				// Each service row shows its value with a "$" prefix.
				ViewUtils.addRow(planTable, this, planInfoName, "$" + planInfo.value);
			}
		} else {
			// A single placeholder row stands in when the plan has no service entries.
			ViewUtils.addRow(planTable, this, getString(R.string.multiline_plan_noservices), "");
		}

		if(planData.isPostPaid()) {
			View changeServices = view.findViewById(R.id.postpaid_change_services_layout_button);
			changeServices.setVisibility(View.VISIBLE);
			((TextView) changeServices.findViewById(R.id.caption_text)).setText(R.string.planservices_change_services_title);
			((TextView) changeServices.findViewById(R.id.description_text)).setText(R.string.planservices_change_services);
			changeServices.setOnClickListener(this);
			// The group position stored here is how onClick finds which line was tapped.
			changeServices.setTag(groupPosition);
		}
		else {
			view.findViewById(R.id.postpaid_change_services_layout_button).setVisibility(View.GONE);
		}
		view.findViewById(R.id.discount_section).setVisibility(View.GONE);

	}

	/**
	 * The display name follows the group header's rules, but is empty when the line has no name.
	 * The extras carry the number and the name, with the data upsell flag set to false.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.postpaid_change_services_layout_button:
			int position = (Integer) v.getTag();
			String name = "";
			if (mData.getIsUser(position)) {
				name = getString(R.string.multiline_my_line);
			}
			else if (Utils.isNotBlank(mData.getName(position))) {
				name = mData.getName(position);
			}
			Bundle bundle = new Bundle();
			bundle.putString("com.valsaro.selfhelp.MSISDN", mData.getNumber(position));
			bundle.putString("com.valsaro.selfhelp.MSISDN_NAME", name);
			bundle.putBoolean("com.valsaro.selfhelp.DATA_UPSELL", false);
			Intent intent = new Intent(this, FeatureListPostpaidActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

}
