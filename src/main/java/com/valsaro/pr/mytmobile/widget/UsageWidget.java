/*
 * Renders a home-screen widget that shows minutes and messages used against their allowances, with
 * an "as of" header and the next bill cycle. createRemoteViews chooses between an error view and a
 * data view. For the data view it fills each usage row through populateUsageRow, which sets the
 * texts and a progress bar on a scale of 100. The widget has no refresh or loading state of its
 * own, and its lifecycle callbacks only log and track events after calling the base class.
 */
package com.valsaro.pr.mytmobile.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.valsaro.pr.mytmobile.data.UsageData;
import com.valsaro.selfhelp.R;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.ConnectionState;
import unnamed.Analytics;
import unnamed.MainActivityProvider;

public class UsageWidget extends BaseWidget
{
    /**
     * Fills one row: the used text, the summary formatted from string resource name with the
     * allowance, and the progress bar inside container. Amounts are parsed as whole numbers. A
     * value that does not parse, such as "1.5", logs an error and counts as 0.
     */
    private void populateUsageRow(int used, int summary, int progress, int container, 
    		int name, String usageStr, String usageStrAllowed, RemoteViews views, Context context){
    	
    	float maxAllowed= 0;
    	float countUsage = 0;
    	
        String unlLabel = context.getResources().getString(R.string.unl);
        
        if(!UsageData.isUnlimited(usageStr)){
        	views.setTextViewText(used, usageStr);
        	try{
            	// An unlimited usage never reaches this parse, so countUsage stays 0.
            	countUsage = Integer.parseInt(usageStr);
            }catch(Exception e){
            	DebugLog.error(e, getClass().getSimpleName() + ".createView(): Failed.");
            }
        }else{
        	views.setTextViewText(used, unlLabel);
        }
        
        if(!UsageData.isUnlimited(usageStrAllowed)){
        	views.setViewVisibility(container, View.VISIBLE);
        	views.setTextViewText(summary, String.format(context.getResources().getString(name), usageStrAllowed));
        	try{
            	maxAllowed = Integer.parseInt(usageStrAllowed);
            }catch(Exception e){
            	DebugLog.error(e, getClass().getSimpleName() + ".createView(): Failed.");
            }
                
        	// Example: used "120" and allowed "500" give (120*100)/500 = 24. If the allowance
        	// failed to parse, maxAllowed stays 0 and the bar shows 100.
        	views.setProgressBar(progress, 100, ( 0 != maxAllowed ) ? 
        	        (int)((countUsage*100)/maxAllowed) : 100, false);
        }else{
        	// With an unlimited allowance the bar is hidden but keeps its space, and the summary
        	// shows the unlimited label.
        	views.setViewVisibility(container, View.INVISIBLE);
	        views.setTextViewText(summary, String.format(context.getResources().getString(name), unlLabel));
        }
    }
    

    
    /**
     * Returns null after logging if building the views throws.
     */
    @Override
    protected RemoteViews createRemoteViews(Context context, UsageData details)
    {
    	try
    	{
    	    DebugLog.debug(getClass().getSimpleName() + ".createView(): Invoked.");
    	    
    	    Intent click = new Intent (context, MainActivityProvider.getMainActivityClass());
    	    click.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    click.putExtra("source_key", "usage_widget_src");
    	    // The class-name action keeps this PendingIntent separate from the data widget's,
    	    // which also targets the main activity with request code 0.
    	    click.setAction(UsageWidget.class.getName());
    	    PendingIntent pintent = PendingIntent.getActivity(context, 0, click, PendingIntent.FLAG_UPDATE_CURRENT);
    	                                
    	    // construct RemoteViews object
    	    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_usage);
    	    
            // Hide the loading message by default
            views.setViewVisibility(R.id.widget_usage_loading_message, View.GONE);
    	    
    		// failed to get user details
    		if ((null == details) ||  (99999 == details.getMobileDataCheckBackIn()) || (ConnectionState.isUnavailable()))
    		{
    	        // The error view is used when details are null, the check-back value is 99999, or
    	        // the connection is unavailable. There is no data-available exception and no
    	        // loading view here.
    	        views.setViewVisibility(R.id.widget_usage_error_header, View.VISIBLE);
    	        views.setViewVisibility(R.id.widget_usage_error_text, View.VISIBLE);
    	         
    	        views.setViewVisibility(R.id.widget_usage_header_text, View.GONE);
    	        views.setViewVisibility(R.id.widget_usage_new_bill_text, View.GONE);
    	        views.setViewVisibility(R.id.widget_usage_new_bill_value, View.GONE);
    	        views.setViewVisibility(R.id.widget_usage_header_separator, View.GONE);
    	        views.setViewVisibility(R.id.widget_usage_data_container, View.GONE);
    	        
    	        // Only the error texts are clickable in this state, since the data rows are
    	        // hidden.
    	        views.setOnClickPendingIntent(R.id.widget_usage_error_header, pintent);
    	        views.setOnClickPendingIntent(R.id.widget_usage_error_text, pintent);
    		}	
    		else{
                views.setViewVisibility(R.id.widget_usage_error_header, View.GONE);
                views.setViewVisibility(R.id.widget_usage_error_text, View.GONE);
                
                views.setViewVisibility(R.id.widget_usage_header_text, View.VISIBLE);
                views.setViewVisibility(R.id.widget_usage_new_bill_text, View.VISIBLE);
                views.setViewVisibility(R.id.widget_usage_new_bill_value, View.VISIBLE);
                views.setViewVisibility(R.id.widget_usage_header_separator, View.VISIBLE);
                views.setViewVisibility(R.id.widget_usage_data_container, View.VISIBLE);
            
                // Each clickable area in the data view opens the app with the same intent.
                views.setOnClickPendingIntent(R.id.widget_usage_container, pintent);
                views.setOnClickPendingIntent(R.id.widget_usage_data_container, pintent);
                views.setOnClickPendingIntent(R.id.widget_usage_header, pintent);
                views.setOnClickPendingIntent(R.id.widget_usage_new_bill, pintent);
                views.setOnClickPendingIntent(R.id.widget_usage_minutes, pintent);
                views.setOnClickPendingIntent(R.id.widget_usage_minutes_progress, pintent);
                views.setOnClickPendingIntent(R.id.widget_usage_messages, pintent);
                views.setOnClickPendingIntent(R.id.widget_usage_messages_progress, pintent);
                
                String asOfDate = details.getAsOfDate();
                views.setTextViewText(R.id.widget_usage_header_text, ((null != asOfDate) ? 
                    (String.format(context.getResources().getString(R.string.widget_usage_as_of), asOfDate)) : 
                    (context.getResources().getString(R.string.widget_usage_name))));
                
                // The label and the value are hidden together when no new cycle is known.
                String newCycle = details.getNewCycle();
                if (newCycle != null) 
                {
                    views.setTextViewText(R.id.widget_usage_new_bill_value, newCycle);
                    views.setViewVisibility(R.id.widget_usage_new_bill_value, View.VISIBLE);
                    views.setViewVisibility(R.id.widget_usage_new_bill_text, View.VISIBLE);
                }
                else
                {
                    views.setViewVisibility(R.id.widget_usage_new_bill_value, View.GONE);
                    views.setViewVisibility(R.id.widget_usage_new_bill_text, View.GONE);
                }
    	    
    	        // Both rows use the same helper and differ only in their view ids, string resource
    	        // and data getters.
    	        populateUsageRow(R.id.widget_usage_minutes_used, R.id.widget_usage_minutes_allowed, 
    	    		R.id.widget_usage_minutes_progress, R.id.widget_usage_minutes_progress_container, 
    	    		R.string.widget_usage_minutes, details.getMinutesUsed(), details.getMinutesAllowed(), 
    	            views, context);
    	        populateUsageRow(R.id.widget_usage_messages_used, R.id.widget_usage_messages_allowed, 
    	    		R.id.widget_usage_messages_progress, R.id.widget_usage_messages_progress_container, 
    	    		R.string.widget_usage_messages, details.getMessagesUsed(), 
    	            details.getMessagesAllowed(), views, context);
    		}
                                    
            // Tracked for both the error and the data view, with the single-argument track call.
            Analytics.track("Usage widget is shown");
    		
    		return views;
    	}
        catch (Exception e)
		{
	        DebugLog.error(e, getClass().getSimpleName() + ".createView(): Failed.");
		}
    	
    	return null;
    }

    @Override
    public float getDefaultUpdateInterval()
    {
        // A fixed value, not the one UsageDataLoader supplies to the data widget.
        return -1.0f;
    }
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        // The base class runs first and outside the try, so its handling is not skipped if logging
        // or analytics throw.
        super.onDeleted(context, appWidgetIds);
        
        try
        {
            DebugLog.debug(getClass().getSimpleName() + ".onDeleted(): Widget deleted.");
            
            Analytics.trackEvent("Usage widget is deleted", true, context);
        }
        catch (Exception e)
        {
            DebugLog.error(e, getClass().getSimpleName() + ".onDeleted(): Failed.");
        }
    }
    
    @Override
    public void onDisabled(Context context)
    {
        super.onDisabled(context);
        
        try
        {
            DebugLog.debug(getClass().getSimpleName() + ".onDisabled(): Widget disabled.");
            
            Analytics.trackEvent("Usage widget is disabled", true, context);
        }
        catch (Exception e)
        {
            DebugLog.error(e, getClass().getSimpleName() + ".onDisabled(): Failed.");
        }
    }
    
    @Override
    public void onEnabled(Context context)
    {
        super.onEnabled(context);
        
        try
        {
            DebugLog.debug(getClass().getSimpleName() + ".onEnabled(): Widget enabled.");
            
            Analytics.trackEvent("Usage widget is enabled", true, context);
        }
        catch (Exception e)
        {
            DebugLog.error(e, getClass().getSimpleName() + ".onEnabled(): Failed.");
        }
    }
}
