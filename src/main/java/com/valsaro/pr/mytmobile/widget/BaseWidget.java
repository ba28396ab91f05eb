package com.valsaro.pr.mytmobile.widget;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.pr.mytmobile.data.UsageData;

import java.util.Calendar;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.UsageDataLoader;

/**
 * Contains generic behavior of the widgets.
 * <p>It also provides methods for:<p>
 *     - initializing a widget.<p>
 *     - receiving updates from the AppWidgetService daemon.<p>
 *     - performing the actual updates.<p>
 *<p>
 * It needs to be child classed for each of the actual widget.
 * The child class needs to implement the createRemoteViews, which is the actual view that is rendered by the launcher
 * and the getDefaultUpdateInterval, which returns the interval in hours, which defined how often the widget is updated.
 */
public abstract class BaseWidget extends AppWidgetProvider {
	/**
	 * Evaluated when the class loads, so the application context must already be available.
	 */
	public final static String usageDataUpdateAction = AccessApplication.getAppContext().getPackageName()+ ".USAGE_DATA_UPDATE";
	
	/**
	 * Builds the intent that makes the given widget class update itself, e.g. when it is clicked.
	 * @param context The current application context.
	 * @param concreteWidget The widget class to update.
	 * @return The intent, or null if an argument is missing or the intent could not be built.
	 */
	public static Intent getOnClickUpdateIntent(Context context, Class<? extends BaseWidget> concreteWidget) {
	Intent wintent=null;
			try {
			if(concreteWidget!=null && context!=null) {
				// The explicit class and class-specific action make only that widget's onReceive
				// match the click.
				wintent = (new Intent(AccessApplication.getAppContext(),concreteWidget));
				 wintent.setAction(BaseWidget.getOnClickAction(concreteWidget));
			} 
				
					} catch (Exception e) {
					DebugLog.logError(e, BaseWidget.class.getSimpleName()+ ".getOnClickUpdateIntent(): Failed.");
					wintent = null;
					}
		  return wintent;
	}

    private static String getOnClickAction(Class<?> concreteWidget) {
        // Each subclass gets its own action from its simple class name.
        return "T-Mobile-Widget-On-Click-Update" + "-" + concreteWidget.getSimpleName();
    }
    /**
     * Used to schedule updates for this widget using a frequency.
     * @param context The current application context.
     * @param interval The interval in hours to use for the update frequency; -1 uses the default interval.
     */
    private void scheduleUpdate(Context context, float interval) {
        try {
        	// -1 means use the default interval. Zero or negative intervals schedule nothing.
        	if(interval==-1) {
    			interval = getDefaultUpdateInterval();
        	}
        	if (interval > 0) {
                Calendar wcalendar = Calendar.getInstance();
                // Example: 0.166 h is 597,600 ms. The int cast overflows above about 596 hours.
                wcalendar.add(Calendar.MILLISECOND, (int) (interval*3600000));
                Intent wintent = new Intent(AccessApplication.getAppContext(), getClass());
                wintent.setAction(getScheduledUpdateAction());
                // Request code 0 with FLAG_UPDATE_CURRENT keeps one pending alarm per action: a
                // new schedule replaces the old one, and cancelUpdate rebuilds the same intent to
                // cancel it.
                PendingIntent wpendingIntent = PendingIntent.getBroadcast(context, 0, wintent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager walarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // An RTC alarm does not wake the device; it fires when the device is next awake.
                walarmManager.set(AlarmManager.RTC, wcalendar.getTimeInMillis(), wpendingIntent);
                DebugLog.logInfo(getClass().getSimpleName()+ ".scheduleUpdate(): Widget update scheduled " + interval);
            }
        }
        catch( Exception exception ) {
            DebugLog.logError(exception, getClass().getSimpleName()+ ".scheduleUpdate(): Failed.");
        }
    }
    /**
     * Used to handle whenever an update for this application is scheduled.
     * @param context The current application context.
     * @param bscheduledUpdate Determines whether the check was for a scheduled update.
     */
    private void handleScheduledUpdate(Context context, boolean bscheduledUpdate) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean screenOn = false;
        if( keyguardManager != null ) {
        	// screenOn holds whether the keyguard is restricting input.
        	screenOn = keyguardManager.inKeyguardRestrictedInputMode();
        }

        // Only scheduled checks are deferred this way. A boot-completed broadcast always updates.
        if( bscheduledUpdate && screenOn  ) {
            DebugLog.logInfo(BaseWidget.class.getSimpleName()+ ".onReceive(): Screen is off, sceduling next check in " + 2.7666665e-06F + " min.");
            // Check again in about 10 minutes (0.166 h).
            scheduleUpdate(context, 0.166F);
       }
        else {
            AppWidgetManager wappWidgetManager = AppWidgetManager.getInstance(context);
            // Get all ids
            ComponentName thisWidget = new ComponentName(context, getClass());
            int[] allWidgetIds = wappWidgetManager.getAppWidgetIds(thisWidget);
            // If there are widgets existing.
            if (allWidgetIds.length != 0) {
                this.onUpdate(context, wappWidgetManager, allWidgetIds);
            } else {// Otherwise, no widgets are there, so disable updates and return the flow.
                // No instances remain, so onDisabled cancels the pending alarm.
                this.onDisabled(context);
            }
        }
    }

    /**
     * Must return the same value when scheduling and when cancelling, or the alarm cannot be
     * matched.
     */
    private String getScheduledUpdateAction() {
        return "T-Mobile-Widget-Scheduled-Update"  + "-" + (this.getWidgetName());
    }

    private void updateWidgets(Context context) {
    	ComponentName wthisWidget = new ComponentName(context, getClass());
        AppWidgetManager wappWidgetManager = AppWidgetManager.getInstance(context);
        // Get all ids
        
        int[] allWidgetIds = wappWidgetManager.getAppWidgetIds(wthisWidget);
        // If there are widgets existing.
        if (allWidgetIds.length != 0) {
            // Refreshes the views without rescheduling, unlike onUpdate.
            this.updateWidget(context, wappWidgetManager);
        }
    }
    /**
     * Implemented by the child classes to return the RemoteViews that the launcher renders for the widget.
     * @return The remote views of the widget, or null if they could not be created.
     */
    abstract protected RemoteViews createRemoteViews(Context context, UsageData usageData);

    protected String getWidgetName() {
        return getClass().getSimpleName();
    }
    /**
     * Schedules the next update using the default update interval.
     * @param context The current application context.
     */
    protected void scheduleDefaultUpdate(Context context) {
        this.scheduleUpdate(context , -1);
    }
    /**
     * Relies on the abstract method createRemoteViews to get a pointer to the actual View to stream to a display handler for the launcher
     * @param context The current application context.
     * @param appWidgetManager The AppWidget manager used to stream the actual View to the display
     */
    protected void updateWidget(Context context, AppWidgetManager appWidgetManager)
    {
        try {
            DebugLog.logInfo( getClass().getSimpleName()+ ".updateWidget()" );
            UsageData wusageData = UsageDataLoader.loadUsageData();
            DebugLog.logInfo( getClass().getSimpleName()+ ".updateWidget() - received statistics" );
            RemoteViews       wremoteViews = createRemoteViews(context,  wusageData);
            DebugLog.logInfo( getClass().getSimpleName()+ ".updateWidget() - created view" );
            if( wremoteViews != null ) {
                // Instruct the widget manager to update the widget 
                appWidgetManager.updateAppWidget(new ComponentName(context, getClass()), wremoteViews );
                DebugLog.logInfo( getClass().getSimpleName()+ ".updateWidget() - initiated view update" );
            }
            else {
                DebugLog.logInfo( getClass().getSimpleName()+ ".updateWidget(): Problem creating RemoteViews for the widget.");
            }
        }
        catch( Exception exception ) {
            DebugLog.logError(exception, getClass().getSimpleName()+ ".updateWidget(): Failed.");
        }
    }
    /**
     * Returns the frequency for updates
     * @return The interval count for hours for updates for this widget.
     */
    abstract protected float getDefaultUpdateInterval();
    /**
     * Used to cancel updates.
     * @param context The current application context.
     */
    protected void cancelUpdate(Context context) {
        try {
            Intent wintent = new Intent(AccessApplication.getAppContext(), getClass());
            wintent.setAction(getScheduledUpdateAction());
            PendingIntent wpendingIntent = PendingIntent.getBroadcast(context, 0 /* no requestCode */, wintent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager walarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            walarmManager.cancel(wpendingIntent);
            float millis= UsageDataLoader.getStoredInterval();
            if(millis!=99999)
            	 UsageDataLoader.setStoredInterval(-1);
            DebugLog.logInfo( getClass().getSimpleName()+ ".cancelUpdate(): widget updates cancelled.");
        }
        catch( Exception exception ) {
            DebugLog.logError(exception, getClass().getSimpleName()+ ".cancelUpdate(): Failed.");
        }
    }
    /**
     * Called when no instance of this widget remains.
     * <p>This makes a call to cancelUpdate to stop all updates for this widget
     * @param context The current application context.
     */
    @Override 
    public void onDisabled(Context context) {
        super.onDisabled(context);
        this.cancelUpdate(context);
    }
    /**
     * The main update handler for the Widget.
     * <p>The widget handles both scheduled updates and also permanent listeners for broadcasts.
     * @param context The current application context.
     * @param intent The current Intent triggering the update.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if( intent != null) {
                // An intent without an action throws here; the error is logged and super.onReceive
                // is skipped.
                boolean wscheduledUpdate = intent.getAction().equals(getScheduledUpdateAction()); 
                if( wscheduledUpdate || intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) ) {
                    this.handleScheduledUpdate(context, wscheduledUpdate);
                }
               
                if( intent.getAction().equals(getOnClickAction(getClass())) ) {
                    AppWidgetManager wappWidgetManager = AppWidgetManager.getInstance(context);
                    // Passing null ids works because onUpdate does not read them.
                    this.onUpdate(context, wappWidgetManager, null);
                }
               
                if( intent.getAction().equals(usageDataUpdateAction) ) {
                    updateWidgets(context);
                }
               
            }
            else {
                DebugLog.logInfo( BaseWidget.class.getSimpleName()+ ".onReceive(): Intent is null.");
            }
            DebugLog.logInfo( BaseWidget.class.getSimpleName()+ ".onReceive(): successful, starting parent onReceive() execution.");
            // Lets the base provider dispatch the standard widget broadcasts, after the custom
            // actions have been handled.
            super.onReceive(context, intent);
        }
        catch( Exception exception ) {
            DebugLog.logError(exception, BaseWidget.class.getSimpleName()+ ".onReceive(): Failed.");
        }
    }
    /**
     * Main shared updater for each instance of the widget.
     * <p>This renders the widget through updateWidget() and then schedules the next default update.
     * @param context The current application context.
     * @param appWidgetManager The AppWidget manager used to update the widget.
     * @param appWidgetIds The ids of the widgets to update.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            DebugLog.logInfo(getClass().getSimpleName()+ ".onUpdate()");
            // createRemoteViews() is abstract due to data differences between different appwidget implementations.
            this.updateWidget(context, appWidgetManager);
            // Every update reschedules the default alarm, so a click or system update restarts the
            // timer.
            this.scheduleDefaultUpdate(context);
        }
        catch( Exception exception ) {
            DebugLog.logError(exception, getClass().getSimpleName()+ ".onUpdate(): Failed.");
        }
    }
}
