/*
 * Renders a home-screen widget that shows mobile data use and keeps it refreshed. Updates come in
 * through onReceive and onUpdate. onUpdate marks loading, redraws through the base class's
 * updateWidget, schedules or cancels the next update based on the configured interval, and starts
 * WidgetService. WidgetService refreshes the usage data on an IntentService worker thread. A
 * failed refresh is reported back by a broadcast that only redraws. When the device was offline,
 * the service also sets the static connectivityUpdatePending flag, so the next connectivity
 * broadcast runs a full onUpdate. A screen unlock runs onUpdate only once the interval since the
 * last refresh has passed.
 */
package com.valsaro.pr.mytmobile.widget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.RemoteViews;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.pr.mytmobile.connection.exception.NetworkUnavailableException;
import com.valsaro.pr.mytmobile.data.UsageData;
import com.valsaro.selfhelp.R;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.ConnectionState;
import unnamed.ChartBitmapHelper;
import unnamed.Analytics;
import unnamed.ActivityHelper;
import unnamed.DeviceInfo2;
import unnamed.UsageDataLoader;
import unnamed.MainActivityProvider;
import unnamed.UsageDataRefresher;

public class MobileDataWidget extends BaseWidget
{
    /**
     * Static so WidgetService and the receiver share it. WidgetService sets it when a refresh
     * fails with no connection. onConnectivityChanged clears it. While it is false, connectivity
     * broadcasts are passed to the base receiver without triggering an update here.
     */
    static boolean connectivityUpdatePending = false;
    
    /**
     * The flag comes from getScheduledUpdateAction. This method is called both from onUpdate and
     * from the UPDATE_SCHEDULING broadcast, so either path can schedule or cancel.
     */
    private void handleScheduledUpdate(Context context, boolean isScheduledUpdate)
    {
        if (isScheduledUpdate)
        {
            DebugLog.debug(getClass().getSimpleName() + ".onUpdate(): Widget update scheduling started.");
            
            scheduleDefaultUpdate(context);
        }
        else
        {
            DebugLog.debug(getClass().getSimpleName() + ".onUpdate(): Widget updates are forcibly cancelled - widget " +
                "should not be updated from Server and update shouldn't be scheduled.");
    
            cancelUpdate(context);
        }
    }
    
    /**
     * Handles ACTION_USER_PRESENT. Nothing happens when the interval is 99999 or -1. Otherwise it
     * refreshes only if the interval has passed since the last recorded update.
     */
    private void updateWidgets(Context context)
    {
        DebugLog.debug(getClass().getSimpleName() + ".onReceive(): Received Screen Unlocked Intent.");
        
        float updateInterval = UsageDataLoader.getUpdateInterval();
        
        if ((99999 != updateInterval) && ((-1) != updateInterval))
        {
            long lastDataUsageUpdate = UsageDataLoader.getLastUpdateTime(context);
            // Interval is given in hours
            long nextDataUsageUpdate = (long)(updateInterval * (60 * 60 * 1000)) + lastDataUsageUpdate;
            
            // Example: with an interval of 1.5 and a last update at time T, the next update is due
            // at T + 5,400,000 ms, and an unlock before then is ignored.
            if (System.currentTimeMillis() >= nextDataUsageUpdate)
            {
                DebugLog.info(getClass().getSimpleName() + ".onReceive(): " +
                    "Screen unlocked: DUS widget update interval elapsed, updating and rescheduling.");
                // Null ids are fine because onUpdate never reads them and redraws every instance
                // through updateWidget.
                onUpdate(context, AppWidgetManager.getInstance(context), null);
            }
            else
            {
                DebugLog.info(getClass().getSimpleName() + ".onReceive(): " +
                    "Screen unlocked: DUS widget update interval has not elapsed yet, doing nothing.");
            }
        }
    }
    
    /**
     * True unless the interval equals 99999. A value of -1 still returns true here, so onUpdate
     * schedules and starts the service, while updateWidgets skips both 99999 and -1.
     */
    private boolean getScheduledUpdateAction()
    {
        return !(99999 == UsageDataLoader.getUpdateInterval());
    }
    
    private void onConnectivityChanged(Context context)
    {
        DebugLog.debug(getClass().getSimpleName() + ".onReceive(): Widget will be updated b/c connectivity has changed.");
    
        // Cleared before updating, so a later connectivity broadcast does nothing until
        // WidgetService sets the flag again.
        connectivityUpdatePending = false;
    
        onUpdate(context, AppWidgetManager.getInstance(context), null);
    }
    
    /**
     * Builds one of three views. The normal view needs data that is present, usable and fetched
     * over an available connection. The loading message needs a refresh in progress and an
     * available connection. Anything else gets the error text. Any exception is logged and null is
     * returned.
     */
    @Override
    protected RemoteViews createRemoteViews(Context context, UsageData usageData)
    {
        try
        {
            Class<?> mainActivityClass = MainActivityProvider.getMainActivityClass();
            DebugLog.debug(getClass().getSimpleName() + ".createView(): Invoked.");
            
            Intent click = new Intent(context, mainActivityClass);
            click.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            click.putExtra("source_key", "mobile_data_widget_src");
            // Android matches PendingIntents by request code and intent identity, such as action
            // and component, and ignores extras. This action keeps the intent apart from other
            // widgets' intents. With FLAG_UPDATE_CURRENT the upsell intent below reuses the same
            // PendingIntent and replaces its extras.
            click.setAction(MobileDataWidget.class.getName());
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, click,
                PendingIntent.FLAG_UPDATE_CURRENT);
            
            // When upsell is flagged, a tap opens tab 0 and reports a different source tag.
            if ((null != usageData) && (usageData.getShowUpsellMessage()))
            {
                Intent uiClick = new Intent(context, mainActivityClass);
                uiClick.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                uiClick.putExtra("active_tab_number_key", 0);
                uiClick.putExtra("source_key", "mobile_data_upsell_widget_src");
                uiClick.setAction(MobileDataWidget.class.getName());
                pendingIntent = PendingIntent.getActivity(context, 0, uiClick, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            
            // construct RemoteViews object
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_data);
            
            // Hide the loading message by default
            views.setViewVisibility(R.id.widget_data_loading_message, View.GONE);
            
            // Data whose check-back value is 99999 is still shown if UsageDataLoader reports data
            // available. An unavailable connection always falls through to the loading or error
            // branch.
            if ((null != usageData)
                && ((99999 != usageData.getMobileDataCheckBackIn()) || (UsageDataLoader.isDataAvailable(context)))
                && (!ConnectionState.isUnavailable()))
            {
                DebugLog.debug(getClass().getSimpleName() + ".createView(): Widget normal view is being created.");
    
                views.setViewVisibility(R.id.widget_data_error_text, View.GONE);
    
                views.setViewVisibility(R.id.widget_data_container, View.VISIBLE);
            
                // Each clickable child gets the same intent, so a tap anywhere in the content
                // opens the app.
                views.setOnClickPendingIntent(R.id.widget_data_container, pendingIntent);
                views.setOnClickPendingIntent(R.id.widget_data_graphics, pendingIntent);
                views.setOnClickPendingIntent(R.id.widget_data_graphics_image, pendingIntent);
                views.setOnClickPendingIntent(R.id.widget_data_graphics_upgrade, pendingIntent);
                views.setOnClickPendingIntent(R.id.widget_data_graphics_throttle_used, pendingIntent);
                views.setOnClickPendingIntent(R.id.widget_data_graphics_throttle_allowed, pendingIntent);
                views.setOnClickPendingIntent(R.id.widget_data_values, pendingIntent);
            
                String unlLabel = context.getResources().getString(R.string.unl);
            
                String asOfDate = usageData.getMobileDataAsOfDate();
                // Shows "as of" the data date when one is known, otherwise the plain widget name.
                views.setTextViewText(R.id.widget_data_header,
                    ((null != asOfDate) ? String.format(context.getResources()
                            .getString(R.string.widget_data_as_of), asOfDate) :
                            context.getResources().getString(R.string.widget_data_name)));
    
                // An unlimited amount is shown as the localized label, and that label string is
                // what gets parsed into usedNumber.
                String currentDataUsage = (UsageData.isUnlimited(usageData.getInternetUsed()) ?
                    unlLabel : usageData.getInternetUsed());
                float usedNumber = ActivityHelper.parseAmount(currentDataUsage, false, null);
            
                String internetAllowed = (UsageData.isUnlimited(usageData.getInternetAllowed()) ?
                    unlLabel : usageData.getInternetAllowed());
                
                String throttleLimit = usageData.getDataThrottleLimit();
                
                float allowedNumber;
                // The chart and the bar scale against the throttle limit, while the text shows
                // internetAllowed, so the two can differ.
                allowedNumber = ActivityHelper.parseAmount(throttleLimit, true, "MB");
            
                // In upsell mode the chart and progress bar are not drawn at all; only the used
                // and allowed texts are set.
                if (usageData.getShowUpsellMessage())
                {
                    views.setViewVisibility(R.id.widget_data_graphics, View.GONE);

                    views.setViewVisibility(R.id.widget_data_upgrade, View.VISIBLE);
                
                    views.setTextViewText(R.id.widget_data_upgrade_throttle_used, currentDataUsage);

                    views.setTextViewText(R.id.widget_data_upgrade_throttle_allowed,
                        String.format(context.getResources()
                            .getString(R.string.widget_data_graphics_allowed), internetAllowed));
                }
                else
                {
                    views.setViewVisibility(R.id.widget_data_graphics, View.VISIBLE);
                
                    views.setViewVisibility(R.id.widget_data_upgrade, View.GONE);
                
                    views.setTextViewText(R.id.widget_data_graphics_throttle_used, currentDataUsage);
                
                    views.setTextViewText(R.id.widget_data_graphics_throttle_allowed,
                        String.format(context.getResources().getString(R.string.widget_data_graphics_allowed),
                            internetAllowed));

                    // Example: 750 used against a limit of 1000 gives 75, and 333 gives 33 after
                    // truncation. A zero limit gives 100 if anything was used, else 0.
                    views.setImageViewBitmap(R.id.widget_data_graphics_image,
                        ChartBitmapHelper.createChartBitmap(context,
                            ((0 != allowedNumber) ? (int)(usedNumber / allowedNumber * 100) : (usedNumber > 0 ? 100 : 0))));
                    
                    // INVISIBLE rather than GONE keeps the bar's space, so the layout does not
                    // shift for unlimited plans.
                    if (!UsageData.isUnlimited(throttleLimit))
                    {
                        views.setViewVisibility(R.id.widget_data_progress_container, View.VISIBLE);
                        
                        // Unlike the chart, a zero limit fills the bar to 100 even when nothing
                        // was used.
                        views.setProgressBar(R.id.widget_data_progress, 100,
                                ((0 != allowedNumber) ? (int)((usedNumber*100)/allowedNumber) : 100), false);
                    }
                    else
                    {
                        views.setViewVisibility(R.id.widget_data_progress_container, View.INVISIBLE);
                    }
                }
            
                // The bill cycle and high-speed lines each disappear entirely when their value is
                // null.
                String newCycle = usageData.getNewCycle();
                if (newCycle != null) 
                {
                    views.setViewVisibility(R.id.widget_data_bill_cycle_value, View.VISIBLE);
                    views.setTextViewText(R.id.widget_data_bill_cycle_value, newCycle);
                }
                else
                {
                    views.setViewVisibility(R.id.widget_data_bill_cycle_value, View.GONE);
                }
            
                String highSpeed = usageData.getMonthlyHighSpeed();
                if (highSpeed != null) 
                {
                    views.setViewVisibility(R.id.widget_data_high_speed_data, View.VISIBLE);
                    views.setTextViewText(R.id.widget_data_high_speed_data, highSpeed);
                }
                else
                {
                    views.setViewVisibility(R.id.widget_data_high_speed_data, View.GONE);
                }
            }
            else if ((UsageDataRefresher.isLoading()) && (!ConnectionState.isUnavailable()))
            {
                views.setViewVisibility(R.id.widget_data_loading_message, View.VISIBLE);
            }
            else
            {
                // failed to get user details
                DebugLog.debug(getClass().getSimpleName() + ".createView(): Widget error view is being created.");
    
                // Falls back to the plain widget name, since no date is known here.
                views.setViewVisibility(R.id.widget_data_error_text, View.VISIBLE);
                views.setViewVisibility(R.id.widget_data_container, View.GONE);
                views.setTextViewText(R.id.widget_data_header, context.getResources()
                    .getString(R.string.widget_data_name));
            }
           
            // Reached by all three branches, so every successful render is tracked as shown.
            Analytics.trackEvent("Mobile data widget is shown", true, context);
            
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
        // The interval is taken from UsageDataLoader, so it always matches the value that
        // updateWidgets and getScheduledUpdateAction compare.
        return UsageDataLoader.getUpdateInterval();
    }
    
    @Override
    public void onDeleted(Context context, int [] ids)
    {
        // The base class runs first and outside the try, so its handling is not skipped if logging
        // or analytics throw.
        super.onDeleted(context, ids);
        
        try
        {
            DebugLog.debug(getClass().getSimpleName() + ".onDeleted(): Widget deleted.");
            
            Analytics.trackEvent("Mobile data widget is deleted", true, context);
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
            
            Analytics.trackEvent("Mobile data widget is disabled", true, context);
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
            
            // Records that the widget is enabled; the loader can consult this flag later.
            UsageDataLoader.setWidgetEnabled(context, true);
            
            Analytics.trackEvent("Mobile data widget is enabled", true, context);
        }
        catch (Exception e)
        {
            DebugLog.error(e, getClass().getSimpleName() + ".onEnabled(): Failed.");
        }
    }
    
    /**
     * Handles four actions, then always passes the intent on to the base receiver, including
     * connectivity broadcasts that were ignored here. Exceptions, including those from the base,
     * are logged and swallowed.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            if ((null != intent) && (null != intent.getAction()))
            {
                // The connectivity broadcast triggers an update only while a refresh is pending
                // after an offline failure.
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) &&
                        (connectivityUpdatePending))
                {
                    onConnectivityChanged(context);
                }
                else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT))
                {
                    updateWidgets(context);
                }
                else if (intent.getAction().equals("com.valsaro.pr.mytmobile.ON_LOADING_FAILED"))
                {
                    // Sent by WidgetService after a failed refresh. It redraws through
                    // updateWidget rather than onUpdate, so no new WidgetService is started from
                    // here.
                    updateWidget(context, AppWidgetManager.getInstance(context));
                }
                else if (intent.getAction().equals("com.valsaro.pr.mytmobile.UPDATE_SCHEDULING"))
                {
                    // Schedules or cancels updates without redrawing or starting a refresh.
                    handleScheduledUpdate(context, getScheduledUpdateAction());
                }
            }
    
            DebugLog.debug(getClass().getSimpleName() + ".onReceive(): successful, starting parent onReceive() execution.");
    
            super.onReceive(context, intent);
        }
        catch (Exception e)
        {
            DebugLog.error(e, getClass().getSimpleName() + ".onReceive(): Failed.");
        }
    }
    
    /**
     * appWidgetIds is not read, so all instances are redrawn. The steps run in order: mark
     * loading, redraw, schedule or cancel, then start the refresh. When the interval is 99999,
     * only the redraw and the cancel happen.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int [] appWidgetIds)
    {
        try
        {
            DebugLog.debug(getClass().getSimpleName() + ".onUpdate(): Widget logic is being processed.");
            
            boolean isDUSCall = getScheduledUpdateAction();
            
            if (isDUSCall)
            {
                // Loading must be set before updateWidget renders, so the loading branch can be
                // chosen while no data is held.
                UsageDataRefresher.setLoading(true);
            }
            
            updateWidget(context, appWidgetManager);
    
            handleScheduledUpdate(context, isDUSCall);
            
            if (isDUSCall)
            {
                DebugLog.debug(getClass().getSimpleName() + ".onUpdate(): Widget service - starting.");
                
                // The refreshed data is not returned to this call. On failure WidgetService
                // answers with the ON_LOADING_FAILED broadcast.
                context.startService(new Intent(context, WidgetService.class));
            }
        }
        catch (Exception e)
        {
            DebugLog.error(e, getClass().getSimpleName() + ".onUpdate(): Failed.");
        }
    }
    
    /**
     * Runs one refresh per start, on the worker thread that IntentService provides.
     */
    public static class WidgetService extends IntentService
    {
        public WidgetService()
        {
            super(WidgetService.class.getName());
        }
        
        private void sendLoadingFailedIntent()
        {
            // An explicit component, so the failure broadcast is delivered only to this widget's
            // receiver.
            Intent loadingFailed = new Intent(AccessApplication.getInstance(), MobileDataWidget.class);
            loadingFailed.setAction("com.valsaro.pr.mytmobile.ON_LOADING_FAILED");
            sendBroadcast(loadingFailed);
        }
        
        @Override
        protected void onHandleIntent(Intent intent)
        {
            DebugLog.info("mobile data widget: updating UsageData");
            
            boolean isDUS = false;
            
            try
            {
                // True means the usage data was refreshed.
                isDUS = UsageDataRefresher.refresh(this);
                
                if (isDUS)
                {
                    DebugLog.debug(MobileDataWidget.class.getSimpleName() + ".onExecutionComplete(): " +
                        "Widget service received usage data. Starting view update.");
                }
            }
            catch (NetworkUnavailableException nue)
            {
                // The retry flag is set only when the device reports no connection. Otherwise the
                // failure is just reported.
                if (!DeviceInfo2.isConnected())
                {
                    connectivityUpdatePending = true;
                }
            }
            
            // Reached after a false result or a NetworkUnavailableException, both of which leave
            // isDUS false.
            if (!isDUS)
            {
                sendLoadingFailedIntent();
            }
        }
    }
}
