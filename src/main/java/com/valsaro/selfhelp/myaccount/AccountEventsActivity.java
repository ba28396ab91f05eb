/*
 * Shows account activity events as a paged list and shows one event's details in the same layout,
 * by switching between the list and detail containers. Without intent extras, it builds the list,
 * requests page 1 through DataManager and loads later pages from a clickable footer. With extras,
 * it rebuilds a single event from the bundle and shows only its details. Results arrive in
 * onDataRequestFinished, which posts them to mHandler, so the views are updated on the thread that
 * owns the handler. The request, success and error paths share mCurrentPageNumber and
 * mAccountActivityEvents: the page number goes up before each request and back down when a later
 * page fails.
 */
package com.valsaro.selfhelp.myaccount;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataObject.DataObjectType;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.AccountActivityEventsData;
import com.valsaro.selfhelp.data.model.AccountActivityEventsData.AccountActivityEvent;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.ListViewLoadingFooter;
import com.valsaro.selfhelp.view.control.LoadingView;

import java.util.ArrayList;
import java.util.Date;

public class AccountEventsActivity extends Activity implements DataRequest.DataRequestCallback {

    /**
     * Message codes that onDataRequestFinished posts and mHandler dispatches on.
     */
    private static final int ALERT_ACCOUNT_EVENTS_SUCCESS = 1;
    private static final int ALERT_ACCOUNT_EVENTS_ERROR = 2;
   
    /**
     * Extra keys that AlertEventsActivity fills from a tapped preview row; any extras bundle at
     * all switches onCreate into single-event mode.
     */
    public static final String EVENT_ID = "com.valsaro.selfhelp.EVENT_ID";
    public static final String EVENT_DATE = "com.valsaro.selfhelp.EVENT_DATE";
    public static final String EVENT_CATEGORY = "com.valsaro.selfhelp.EVENT_CATEGORY";
    public static final String EVENT_SHORT_DESCRIPTION = "com.valsaro.selfhelp.EVENT_SHORT_DESCRIPTION";
    public static final String EVENT_DESCRIPTION = "com.valsaro.selfhelp.EVENT_DESCRIPTION";
    
    private LoadingView mLoadingView;

    private ListView mAccountEventsList;
    private AlertAccountEventsAdapter mAdapter;
    private ListViewLoadingFooter mLoadMoreEventsView;
    /**
     * Last page requested; it starts at 0, so the first requestData asks for page 1.
     */
    private int mCurrentPageNumber = 0;

    /**
     * True while the detail pane is visible; the back key and showSummaryPage both check it.
     */
    private boolean isDetailsScreen = false;
    /**
     * Set only in single-event mode, where no list exists, so back finishes instead of returning
     * to a list.
     */
    private boolean isFromPreview = false;
    
    /**
     * The adapter's data; it only grows, and index i is list row i because the list has no header
     * views.
     */
    private final ArrayList<AccountActivityEvent> mAccountActivityEvents =
            new ArrayList<AccountActivityEvent>();
   

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.account_events_activity);
        
        mLoadingView = (LoadingView) findViewById(R.id.top_loading_view);        
       
		Bundle bundle = getIntent().getExtras();
		// getExtras returns null when the intent has no extras, which selects the full list mode.
		if(bundle == null){
			
	        if (mLoadMoreEventsView == null) {
	            mLoadMoreEventsView = new ListViewLoadingFooter(this,
	                    getString(R.string.loading_more_events));
	        }
	
	        mLoadMoreEventsView.setEnabled(true);
	        mLoadMoreEventsView.setClickable(true);
		
	        mAdapter = new AlertAccountEventsAdapter(this);
	        mAccountEventsList = (ListView) findViewById(R.id.alert_account_events_list);
	        mAccountEventsList.setItemsCanFocus(true);
	        // The footer is added before setAdapter, which ListView on older Android versions
	        // requires.
	        mAccountEventsList.addFooterView(mLoadMoreEventsView, null, true);
	        mAccountEventsList.setAdapter(mAdapter);
	        mAccountEventsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                showDetailedInformation(mAccountActivityEvents.get(position));
	            }
	        });
	
	        mLoadMoreEventsView.setOnClickListener(new android.view.View.OnClickListener() {
	
	            @Override
	            public void onClick(View v) {
	                getNextSetOfAlertAccountEvents();
	            }
	        });
	        
	        mAccountActivityEvents.clear();
	        WiFiMonitor.onResume();
	        
	        // requestData raises the page counter to 1 and disables the footer until the response
	        // arrives.
	        requestData();
	        
	        mLoadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);
	
	        Metrics.addPageMetric("MAM", "ACCT_ACTVY_EVENTS");
		}else{
			
			// Single-event mode creates no list, adapter or footer; the loading view is hidden
			// because nothing is fetched.
			mLoadingView.hide();
			isFromPreview = true;
	        String id = bundle.getString(EVENT_ID);
	        // The date arrives as epoch milliseconds, as written by AlertEventsActivity from
	        // Date.getTime.
	        Date date = new Date(bundle.getLong(EVENT_DATE));
	        String category = bundle.getString(EVENT_CATEGORY);
	        String shortDescription = bundle.getString(EVENT_SHORT_DESCRIPTION);
	        String eventDescription = bundle.getString(EVENT_DESCRIPTION);
	        
	        AccountActivityEvent event = new AccountActivityEvent(id, date, shortDescription, category, eventDescription);
	        showDetailedInformation(event);
	        
		}
    }
    
    /**
     * Only visibility changes, so the list and its loaded pages survive and the back key can
     * restore them without fetching again.
     */
    private void showDetailedInformation(AccountActivityEvent event) {
    	
    	isDetailsScreen = true;

        ((LinearLayout) findViewById(R.id.detail_content)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.event_list_content)).setVisibility(View.GONE);
    	
        ((TextView) findViewById(R.id.short_description)).setText(event.getShortDescription());
        ((TextView) findViewById(R.id.category)).setText(event.getCategory());
        ((TextView) findViewById(R.id.detail_information)).setText(event.getEventDescription());
        
        // Reset scroll position
        ((ScrollView) findViewById(R.id.scroll_detail_content)).scrollTo(0, 0);
        
        Metrics.addPageMetric("MAM", "ACCT_ACTVY_EVENTS_DETAIL");
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {    	
    	
    	// rc tells the system whether the key was handled; the back key always reports true.
    	boolean rc = false;
        
        switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        	rc = true;
	        	if (isFromPreview) {
	        		this.finish();
	        		break;
	        	}
	        	// Goes from the details back to the list already loaded, instead of finishing.
	        	if (isDetailsScreen) {
	        		isDetailsScreen = false;
	        		((LinearLayout) findViewById(R.id.event_list_content)).setVisibility(View.VISIBLE);
	        		((LinearLayout) findViewById(R.id.detail_content)).setVisibility(View.GONE);
	        		break;
	        	}
	            this.finish();
	            break;
	        default:
	            // Other keys keep their default handling.
	            rc = super.onKeyDown(keyCode, event);
	            break;
        }
        return rc;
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
     * Runs on a footer click: it shows the progress text, then fetches the next page.
     */
    protected void getNextSetOfAlertAccountEvents() {
        String loadingMore = MyAccountApplication.getResString(R.string.loading_more_events);
        mLoadMoreEventsView.playProgress(loadingMore);
        requestData();
    }

    private void requestData() {
        // Disabled while the request is in flight; addLoadMoreButton or displayErrorState enable
        // it again.
        mLoadMoreEventsView.setEnabled(false);
        // Raised before the request: after two loaded pages the counter is 2, so the next call
        // asks for page 3.
        mCurrentPageNumber++;
        DataManager.requestAccountActivityEventListData(this, mCurrentPageNumber);
    }

    /**
     * A null result changes nothing, so the loading view keeps its state.
     */
    private void displaySuccessState(AccountActivityEventsData data) {
        if (data != null) {
        	showSummaryPage(data);
        }
    }

    private void showSummaryPage(AccountActivityEventsData data) {
        
        // nextPosition is the size before appending. For example, with 20 events loaded and 10
        // arriving, index 20, the first new row, is selected below.
        int nextPosition = mAccountActivityEvents.size();
        mAccountActivityEvents.addAll(data.getAccountActivityEvents());

        addLoadMoreButton(data.isEndOfData());

        mLoadingView.hide();
        // If the user is reading details, the detail pane stays visible while the list updates
        // behind it.
        if (!isDetailsScreen) {
            ((LinearLayout) findViewById(R.id.event_list_content)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.detail_content)).setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
        mAccountEventsList.invalidate();
        // Selection only moves when the page added rows; an empty page leaves the list where it
        // was.
        if (mAccountActivityEvents.size() > nextPosition) {
            mAccountEventsList.setSelection(nextPosition);
        }
    }

    private void addLoadMoreButton(boolean isEndOfData) {
        mAccountEventsList.removeFooterView(mLoadMoreEventsView);
        String loadMore;
        // At the end of the data the footer shows the no-more text and stays disabled, so no
        // further pages are requested.
        if (isEndOfData) {
            loadMore = MyAccountApplication.getResString(R.string.no_more_events);
            mLoadMoreEventsView.setEnabled(false);
        } else {
            loadMore = MyAccountApplication.getResString(R.string.load_more_events);
            mLoadMoreEventsView.setEnabled(true);
        }
        mLoadMoreEventsView.stopProgress(loadMore);
        mAccountEventsList.addFooterView(mLoadMoreEventsView);
    }
    
    /**
     * A failure on page 1 shows the error in the full-screen loading view. A later failure rolls
     * the counter back, so a retry after page 3 fails asks for page 3 again.
     */
    private void displayErrorState(CharSequence errorMessage) {
        if (mCurrentPageNumber == 1) {
            mLoadingView.setErrorState(errorMessage);
        } else {
            mCurrentPageNumber --;
            mLoadMoreEventsView.stopProgress(getString(R.string.event_unable_to_load));
            mLoadMoreEventsView.setEnabled(true);
        }
    }

            
    /**
     * Created as a field during construction, so handleMessage runs on that thread's looper; all
     * view changes from results go through here.
     */
    private final Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case ALERT_ACCOUNT_EVENTS_SUCCESS: {
                    displaySuccessState((AccountActivityEventsData) msg.obj);
                    break;
                }
                case ALERT_ACCOUNT_EVENTS_ERROR: {
                    // For this code the message object is the DataException posted by
                    // onDataRequestFinished.
                    displayErrorState(((DataException) msg.obj).getUserMessage());
                    break;
                }
            }
        }
    };
    
    /**
     * Reads the activity's event list directly; getItem returns the position, so the item click
     * handler takes the event from the list itself.
     */
    public class AlertAccountEventsAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;

        public AlertAccountEventsAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mAccountActivityEvents.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v;

            // Reuses the recycled row when there is one and inflates a new row only when there is
            // none.
            if (convertView == null) {
                v = mInflater.inflate(R.layout.account_events_item, parent, false);
            } else {
                v = convertView;
            }

            bindView(v, position);

            return v;
        }

        private void bindView(View view, int index) {
            LinearLayout ll = (LinearLayout) view;

            TextView dateText = (TextView) ll.findViewById(R.id.date_text);
            dateText.setText(Utils.format(mAccountActivityEvents.get(index).getEventDate()));
            TextView eventTypeText = (TextView) ll.findViewById(R.id.event_type_text);
            eventTypeText.setText(mAccountActivityEvents.get(index).getShortDescription());
        }
    }

    /**
     * Posts the result instead of touching views here, so the UI work happens in mHandler's
     * handleMessage.
     */
    @Override
    public void onDataRequestFinished(DataObjectType request, DataObject data, 
								        DataException exception) {
		if (exception != null) {
		    mHandler.sendMessage(Message.obtain(mHandler, ALERT_ACCOUNT_EVENTS_ERROR, exception));
		} else {
		    mHandler.sendMessage(Message.obtain(mHandler, ALERT_ACCOUNT_EVENTS_SUCCESS, data));
		}
    }
}
