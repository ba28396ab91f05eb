package com.valsaro.pr.mytmobile.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.data.BaseConfig;
import com.valsaro.pr.mytmobile.data.UsageData;
import com.valsaro.pr.mytmobile.ui.controls.CurrentUsageView;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;
import com.valsaro.selfhelp.R;

import java.util.ArrayList;

import unnamed.Analytics;
import unnamed.ActivityHelper;
import unnamed.CallCustomerCareClickListener;
import unnamed.ConfigSource;
import unnamed.DataPlanClickListener;
import unnamed.DataPlanFeatureListener;
import unnamed.DataSettingsClickListener;
import unnamed.DataSettingsFeatureListener;
import unnamed.DeviceUptimeFeatureListener;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.FeatureChange;
import unnamed.FeatureObserver;
import unnamed.RefreshCurrentDeviceAlertsTask;
import unnamed.RefreshCurrentInformationTask;
import unnamed.UptimeClickListener;
import unnamed.UsageClickListener;
import unnamed.UsageDataLoader;
import unnamed.UsageListener;
import unnamed.Wildcard;

/**
 * Screen with current usage, device alerts for the enabled features, and a call button. It
 * receives usage and feature updates only between onResume and onPause.
 */
public class CallCustomerCareActivity extends Activity implements UsageListener, FeatureObserver {

    private CurrentUsageView currentUsageView;

    /**
     * Exactly three views in fixed order: uptime, data plan, data settings.
     * setUpCurrentDeviceAlerts picks them by index 0, 1 and 2, so this order must not change.
     */
    private ArrayList<View> alertViews;

    /**
     * One listener instance is shared by every click target on the current usage view.
     */
    private OnClickListener clickListener = new UsageClickListener(this);

    /**
     * Builds the three alert views once, in onCreate. The same instances are reused on every alert
     * refresh, so this must run before the first onResume.
     */
    private void setUpAlertItems() {
        alertViews = new ArrayList<View>();
        // This activity is expected to run inside a StackActivityGroup. With any other parent the
        // cast throws out of onCreate.
        StackActivityGroup parent = (StackActivityGroup) getParent();
        TabActivity tabActivity = ActivityHelper.getTabActivity(this);

        // add 3 alert views
        OnClickListener uptimeClickListener = new UptimeClickListener(this, parent);
        Wildcard uptimeWildCard = new Wildcard(null, getString(R.string.device_uptime), uptimeClickListener, Wildcard.MODE_ACTION, null);
        uptimeWildCard.setActive(true);
        // The views are inflated with the tab activity as context rather than this activity.
        alertViews.add(uptimeWildCard.createView(tabActivity, Wildcard.MODE_VIEW));

        OnClickListener dataPlanClickListener = new DataPlanClickListener(this, parent);
        Wildcard dataPlanCheckWildCard = new Wildcard(null, getString(R.string.data_plan_check), dataPlanClickListener, Wildcard.MODE_ACTION, null);
        dataPlanCheckWildCard.setActive(true);
        alertViews.add(dataPlanCheckWildCard.createView(tabActivity, Wildcard.MODE_VIEW));

        OnClickListener dataSettingsClickListener = new DataSettingsClickListener(this, parent);
        Wildcard dataSettingsWildCard = new Wildcard(null, getString(R.string.device_data_settings), dataSettingsClickListener, Wildcard.MODE_ACTION, null);
        dataSettingsWildCard.setActive(true);
        alertViews.add(dataSettingsWildCard.createView(tabActivity, Wildcard.MODE_VIEW));
    }

    /**
     * Static entry point so the refresh task can reach the private setup method.
     */
    public static void refreshCurrentInformation(CallCustomerCareActivity activity) {
        activity.setUpCurrentInformation();
    }

    /**
     * Fills the usage section from cached data only and never triggers a load here. Any exception
     * is logged and the screen keeps its current state.
     */
    private void setUpCurrentInformation() {
        try {
            // check if usage data is cached (not null)
            final UsageData usageData = UsageDataLoader.getCachedUsageData();
            // Without cached data the text and usage view keep their layout visibility. A later
            // onDataUpdated from the loader fills them in.
            if (usageData != null) {
                ((TextView) findViewById(R.id.current_information_text)).setVisibility(View.VISIBLE);
                currentUsageView = (CurrentUsageView) findViewById(R.id.call_customer_care_current_usage);
                currentUsageView.setVisibility(View.VISIBLE);
                currentUsageView.updateUsage(usageData);
                // The listener is reattached on every refresh, so it stays set after the view is
                // updated.
                currentUsageView.setClickListeners(clickListener);
            } else {
                // usage data is not cached yet
                DebugLog.logWarning(getClass().getSimpleName() + ".setUpCurrentInformation(): " +
                    "Cannot find cached usage data. Start to load new from server.");
            }
        } catch (Exception e) {
            DebugLog.logError(e, getClass().getSimpleName() + ".setUpCurrentInformation(): Failed.");
        }
    }

    public static void refreshCurrentDeviceAlerts(CallCustomerCareActivity activity) {
        activity.setUpCurrentDeviceAlerts();
    }

    /**
     * Rebuilds the alert list from scratch on every call, so repeated feature changes never stack
     * duplicate rows.
     */
    private void setUpCurrentDeviceAlerts() {
        try {
            // show an alert view for every enabled feature
            final LinearLayout container = (LinearLayout) findViewById(R.id.plugin_container_current_device_alerts);
            // Clearing first is required because the same three views are added again. A view that
            // still has a parent makes addView throw IllegalStateException.
            container.removeAllViews();

            // check device uptime
            if (DeviceUptimeFeatureListener.getInstance().isEnabled()) {
                container.addView(alertViews.get(0));
            }

            // check data plan
            if (DataPlanFeatureListener.getInstance().isEnabled()) {
                container.addView(alertViews.get(1));
            }

            // check data settings
            if (DataSettingsFeatureListener.getInstance().isEnabled()) {
                container.addView(alertViews.get(2));
            }

            // in case if none of above actions, set up text to indicate this
            boolean isEmpty = container.getChildCount() == 0;
            // Exactly one of the separator and the "no alerts" text is visible. With no enabled
            // feature, only the text shows.
            findViewById(R.id.plugin_container_current_device_alerts_separator).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            findViewById(R.id.have_no_alerts_text).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            DebugLog.logError(e, getClass().getSimpleName() + ".setUpCurrentDeviceAlerts(): Failed.");
        }
    }

    /**
     * Sets up the Call Customer Care button.
     */
    private void setUpCallCustomerCare() {
        try {
            final LinearLayout container = (LinearLayout) findViewById(R.id.plugin_container_call_customer_care);
            final TextView callUsAtText = (TextView) findViewById(R.id.call_us_at_text);
            OnClickListener listener = new CallCustomerCareClickListener(this, callUsAtText);
            // Runs once from onCreate, and addView appends, so calling it again would add a second
            // call button.
            Wildcard wildcard = new Wildcard(getResources().getDrawable(R.drawable.phone_green_icon), getString(R.string.call_customer_care),
                listener, Wildcard.MODE_ACTION, "Call Customer Care: Call button is clicked");
            View view = wildcard.createView(ActivityHelper.getTabActivity(this), Wildcard.MODE_VIEW);
            // A null view is skipped and leaves the container empty.
            if (view != null) {
                container.addView(view);
            }

        } catch (Exception e) {
            DebugLog.logError(e, getClass().getSimpleName() + ".setUpCallCustomerCare(): Failed.");
        }
    }

    @Override
    public void onDataUpdated(final ConfigSource source, BaseConfig data) {
        // Only updates from the usage loader refresh the screen; other config sources are ignored.
        // View work is posted to the UI thread.
        if (source instanceof UsageDataLoader) {
            runOnUiThread(new RefreshCurrentInformationTask(this));
        }
    }

    /**
     * Called when feature change arrives from one of FeatureListeners.
     */
    @Override
    public void onFeatureChanged(final FeatureChange change) {
        // Any change from any of the three feature listeners rebuilds all alerts; the change
        // itself is not inspected.
        runOnUiThread(new RefreshCurrentDeviceAlertsTask(this));
    }

    /**
     * Called when the activity is first created. This is where you should do all of your normal static set up: create views,
     * bind data to lists, and so on. This method is passed a Bundle object containing the activity's previous state, if that
     * state was captured. Always followed by onStart().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the setup methods, because they look up its views.
        setContentView(R.layout.call_customer_care);
        setUpAlertItems();
        setUpCallCustomerCare();
    }

    /**
     * Called when the system is about to start resuming a previous activity. This is typically used to commit unsaved changes
     * to persistent data, stop animations and other things that may be consuming CPU, and so on. It should do whatever it does
     * very quickly, because the next activity will not be resumed until it returns. Followed either by onResume() if the
     * activity returns back to the front, or by onStop() if it becomes invisible to the user.
     */
    @Override
    protected void onPause() {
        try {
            // remove listener
            UsageDataLoader.getInstance().removeListener((UsageListener)this);
            if (currentUsageView != null) {
                currentUsageView.clearUpsell();
            }
            // feature listeners
            DataPlanFeatureListener.getInstance().removeObserver(this);
            DataSettingsFeatureListener.getInstance().removeObserver(this);
            DeviceUptimeFeatureListener.getInstance().removeObserver(this);
        } catch (Exception e) {
            DebugLog.logError(e, getClass().getSimpleName() + ".onPause(): Failed.");
        }

        // Called outside the try, so the superclass runs even if unregistering throws.
        super.onPause();
    }

    /**
     * Called when the activity will start interacting with the user. At this point the activity is at the top of the activity
     * stack, with user input going to it. Always followed by onPause().
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The usage listener is added before the cache is read, so data that lands after the read
        // still triggers a refresh. Alerts are built before the feature observers are added.
        Analytics.onResume();
        // add listener
        UsageDataLoader.getInstance().addListener((UsageListener)this);
        // set up current information
        setUpCurrentInformation();
        // set up current device alerts
        setUpCurrentDeviceAlerts();
        // feature listeners
        DataPlanFeatureListener.getInstance().addObserver(this);
        DataSettingsFeatureListener.getInstance().addObserver(this);
        DeviceUptimeFeatureListener.getInstance().addObserver(this);

    }

    /**
     * Called when the activity is becoming visible to the user. Followed by onResume() if the activity invoked comes to the
     * foreground, or by onStop() if it becomes hidden. Called when you make your activity visible to the user (because it's
     * launching or coming from the background). For every call to onStart(), you should eventually call onStop(). The system
     * keeps track of how many onStart()s have been called by how many onStop()s. (The activity should NOT be destroyed until
     * the number of onStops() equal the number of onStarts().)
     */
    @Override
    protected void onStart() {
        super.onStart();
        Analytics.onStart(this);
    }

    /**
     * Called when the activity is no longer visible to the user, because another activity has been resumed and is covering
     * this one. This may happen because a new activity is being started, an existing one is being brought in front of this
     * one, or this one is being destroyed. Followed either by onRestart() if the activity is coming back to interact with the
     * user, or by onDestroy() if this activity is going away. Called when your activity is no longer visible to the user,
     * because another activity is taking over and is now in the foreground. For every call to onStart(), you should eventually
     * call onStop() and vice versa.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Analytics.onStop(this);
    }
}
