/*
 * Hub screen with three entries (alert settings, recent order status, account events), each
 * opening its own activity, plus a preview of at most three account events from page 1. The base
 * class MyAccountAbstractActivity drives loading: requestData starts the fetch, and
 * onDataRequestFinished passes the outcome to handleDataError or handleDataReceived. The overrides
 * onDataReceived and onExceptionReceived then fill or hide the preview. One onClick serves the
 * entries by view id and the preview rows by their tag; a tapped event's fields travel as extras
 * so AccountEventsActivity opens directly on its details.
 */
package com.valsaro.selfhelp.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.AccountActivityEventsData;
import com.valsaro.selfhelp.data.model.AccountActivityEventsData.AccountActivityEvent;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.view.control.LoadingView;

import java.util.ArrayList;

public class AlertEventsActivity extends MyAccountAbstractActivity 
                    implements View.OnClickListener, DataRequest.DataRequestCallback {

    /**
     * Caps the preview: with 5 events, only the first 3 rows are shown.
     */
    private static final int PREVIEW_ITEMS_MAX = 3;

 

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setContentView(R.layout.alerts_events_activity);

        // Assigns fields inherited from the base class, which are not declared here.
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mContentView = findViewById(R.id.content);

        setupAlertEventsSelectionOptions();

        Metrics.addPageMetric("MAM", "ALERTS_EVENTS");
                
        
        
    }
    
    @Override
    public void requestData() {
        setStateVisibility(0);
        // Asks only for page 1, since the preview never needs more than its first rows.
        DataManager.requestAccountActivityEventListData(this, 1);
    }
    
    private void setupAccountEventsSelectionOptions(AccountActivityEventsData data) {
    	
    	// An empty event list hides the whole account events section, not just the preview rows.
    	if ( data.getAccountActivityEvents().size() == 0) {
    		findViewById(R.id.account_events).setVisibility(View.GONE);
    	} else {
    		findViewById(R.id.account_events).setVisibility(View.VISIBLE);
        	ArrayList<AccountActivityEvent> events = data.getAccountActivityEvents();
        	LinearLayout view = (LinearLayout) findViewById(R.id.account_events_preview);
        	// Old rows are removed first, so a second delivery replaces the preview instead of
        	// appending to it.
        	view.removeAllViews();
        	for (int i = 0; i < events.size() && i <  PREVIEW_ITEMS_MAX; i++) {
        		view.addView(createAccountEventRow(events.get(i)));
        	}
        }
    }

    private View createAccountEventRow(AccountActivityEvent event) {

        View view = LayoutInflater.from(AlertEventsActivity.this).
                                                            inflate(R.layout.account_events_item, null);

        TextView tvEventDate = (TextView) view.findViewById(R.id.date_text);
        tvEventDate.setText(Utils.format(event.getEventDate()));
        
        TextView tvShortDescription = (TextView) view.findViewById(R.id.event_type_text);
        tvShortDescription.setText(event.getShortDescription());
        
        // The tag carries the event to the default branch of onClick, which sends its fields to
        // the detail screen.
        view.setTag(event);
        view.setOnClickListener(this);
        
        // Made focusable so the row can also be reached and selected without touch.
        view.setFocusable(true);
        
        return view;
    }

    private void setupAlertEventsSelectionOptions() {
    
        // Setup the alert settings for clicking to go to the full screen
        LinearLayout view = (LinearLayout) findViewById(R.id.alert_settings);        	
        populateListItem(view, R.string.alert_settings, 
        	R.string.alert_settings_descr);

        // Setup the recent order status for clicking to go to the full screen
        LinearLayout recentOrderView = (LinearLayout) findViewById(R.id.recent_order_status);        	
        populateListItem(recentOrderView, R.string.recent_order_status, 
        	R.string.recent_order_status_descr);

        // Setup the account events for clicking to go to the full screen
        LinearLayout accountEventsView = (LinearLayout) findViewById(R.id.account_events_item);        	
        populateListItem(accountEventsView, R.string.account_events, 
        	R.string.account_events_descr);
    }
    
    /**
     * Sets the caption and description and registers this activity as the click listener; onClick
     * tells the three entries apart by the container's id.
     */
    private void populateListItem(LinearLayout view, int resTitle, int resDescr) {
    	TextView toptext = (TextView) view.findViewById(R.id.caption_text);
    	toptext.setText(resTitle);            
        TextView bottomtext = (TextView) view.findViewById(R.id.description_text);
        bottomtext.setText(resDescr);    	        	 
        view.setOnClickListener(this);
    }
    
    @Override
	public void onClick(View view) {
		switch(view.getId()) {
		
			case R.id.alert_settings:
				  startActivity(new Intent(this, AlertSettingsActivity.class));				  
				  break;
				  
			case R.id.recent_order_status:
				startActivity(new Intent(this, HandsetOrderStatusActivity.class));	
				break;

			case R.id.account_events_item:
				  startActivity(new Intent(this, AccountEventsActivity.class));				  
				  break;
			default: 
				  // Preview rows match no case id and are recognized by their tag; any other view
				  // reaching this branch is ignored.
				  if (view.getTag() instanceof AccountActivityEvent) {
					  Intent intent = new Intent(this, AccountEventsActivity.class); 
					  
					  AccountActivityEvent event = (AccountActivityEvent) view.getTag();
					  Bundle bundle = new Bundle();
					  bundle.putString(AccountEventsActivity.EVENT_ID, 			 event.getId());
					  // Date objects cannot go into a Bundle directly, so the time travels as
					  // milliseconds and AccountEventsActivity rebuilds the Date.
					  bundle.putLong  (AccountEventsActivity.EVENT_DATE,         event.getEventDate().getTime());
					  bundle.putString(AccountEventsActivity.EVENT_CATEGORY,      event.getCategory());
					  bundle.putString(AccountEventsActivity.EVENT_SHORT_DESCRIPTION, event.getShortDescription());
					  bundle.putString(AccountEventsActivity.EVENT_DESCRIPTION,   event.getEventDescription());
					  // A non-empty extras bundle makes AccountEventsActivity skip its list and
					  // show only this event.
					  intent.putExtras(bundle);
					  	
					  startActivity(intent);
				  }				  				
		}
	}

    @Override
    protected void onDataReceived(DataObject data) {
        setStateVisibility(1);
        setupAccountEventsSelectionOptions((AccountActivityEventsData)data);
    }
    
    @Override
    protected void onExceptionReceived(CharSequence errorText) {
        setStateVisibility(1);
        // On error only the preview section is hidden; the three entries stay usable.
        findViewById(R.id.account_events).setVisibility(View.GONE);
    }
    
    @Override
    public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, 
            DataException exception) {
        // The outcome goes to the base class handlers, which lead on to onDataReceived or
        // onExceptionReceived above.
        if (exception != null) {
            handleDataError(exception);
        } else {
            handleDataReceived(data);
        }
    }
}
