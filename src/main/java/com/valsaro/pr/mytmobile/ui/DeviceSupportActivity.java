package com.valsaro.pr.mytmobile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;

import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;
import com.valsaro.selfhelp.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSupportClickListener;
import unnamed.Analytics;
import unnamed.CallCareClickListener;
import unnamed.ConnectivityIssuesClickListener;
import unnamed.DataPlanChildClickListener;
import unnamed.DataPlanFeatureListener;
import unnamed.DataSettingsChildClickListener;
import unnamed.DataSettingsFeatureListener;
import unnamed.DeviceCapabilities;
import unnamed.DeviceHelpClickListener;
import unnamed.DeviceSupportAdapter;
import unnamed.DeviceUptimeChildClickListener;
import unnamed.DeviceUptimeFeatureListener;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.FeatureChange;
import unnamed.FeatureObserver;
import unnamed.ForumsClickListener;
import unnamed.HeaderItem;
import unnamed.IssueAssistListener;
import unnamed.IssueAssistStore;
import unnamed.NetworkIssueAssistClickListener;
import unnamed.SupportRefreshRunnable;
import unnamed.TechnicalSupportClickListener;
import unnamed.Wildcard;

/**
 * Expandable list of support entries grouped under headers. The entry at supportGroupIndex carries
 * three child rows whose active state follows the feature listeners.
 */
public class DeviceSupportActivity extends Activity implements IssueAssistListener, FeatureObserver {

    /**
     * Static, so the flag is shared by every instance and outlives the activity. It is read each
     * time the layout is built.
     */
    private static boolean groupExpanded = false;
    private DeviceSupportAdapter adapter;
    /**
     * Position of Technical Support in the item list. It must match the order built in
     * setUpDeviceSupportLayout.
     */
    private int supportGroupIndex;

    /**
     * Internal method.
     *
     * @return Current device support group index.
     */
    public static int getSupportGroupIndex(DeviceSupportActivity activity) {
        return activity.supportGroupIndex;
    }

    /**
     * Sets up device support layout.
     */
    private void setUpDeviceSupportLayout() {
        // update support group index
        updateSupportGroupIndex();
        try {
            final StackActivityGroup parent = (StackActivityGroup) getParent();
            // add parent as additional parameter to get stack activity group instance to call switching there.
            final OnClickListener connectivityIssuesClickListener = new ConnectivityIssuesClickListener(this, parent);

            final OnClickListener deviceHelpClickListener = new DeviceHelpClickListener(this, parent);
            final OnClickListener uptimeClickListener = new DeviceUptimeChildClickListener(this, parent);
            final OnClickListener dataPlanClickListener = new DataPlanChildClickListener(this, parent);
            final OnClickListener appSupportClickListener = new AppSupportClickListener(this, parent);
            final OnClickListener dataSettingsClickListener = new DataSettingsChildClickListener(this, parent);
            final OnClickListener callCareClickListener = new CallCareClickListener(this, parent);
            final OnClickListener forumsClickListener = new ForumsClickListener(this, parent);

            final ExpandableListView listView = (ExpandableListView) findViewById(R.id.exp_list_device_support);
            adapter = new DeviceSupportAdapter(this);

            // Order here defines group positions. With App Support: header 0, App Support 1,
            // Device Help 2, Technical Support 3. Without it Technical Support is 2, matching
            // updateSupportGroupIndex.
            final List<Object> items = new ArrayList<Object>();
            // start with header "Device Q & A"
            items.add(new HeaderItem(getString(R.string.device_qa)));
            // App Support: hidden on tablets

            final boolean showAppSupport = isAppSupportShown();
            // The same flag also gates Network Issue Assist.
            if (showAppSupport) {
                items.add(new Wildcard(getResources().getDrawable(R.drawable.app_support_icon), getString(R.string.app_support),
                    appSupportClickListener, Wildcard.MODE_ACTION, null, 0));
            }
            // Device Help
            items.add(new Wildcard(getResources().getDrawable(R.drawable.device_help_icon), getString(R.string.device_help),
                deviceHelpClickListener, Wildcard.MODE_ACTION, null, 1));

            // Technical Support
            final OnClickListener technicalSupportClickListener = new TechnicalSupportClickListener(this, listView);
            // This listener gets the list view instead of the parent, presumably to act on the
            // list itself.
            items.add(new Wildcard(getResources().getDrawable(R.drawable.technical_support_icon), getString(R.string.technical_support),
                technicalSupportClickListener, Wildcard.MODE_ACTION, null));
            // Connectivity Issues
            items.add(new Wildcard(getResources().getDrawable(R.drawable.connectivity_icon), getString(R.string.connectivity_issues),
                connectivityIssuesClickListener, Wildcard.MODE_ACTION, null));
            // Network Issue Assist
            if (showAppSupport) {
                final OnClickListener networkIssueAssistClickListener = new NetworkIssueAssistClickListener(this, parent);
                items.add(new Wildcard(getResources().getDrawable(R.drawable.tmo_icon), getString(R.string.network_issue_assist),
                    networkIssueAssistClickListener, Wildcard.MODE_ACTION, null));
            }

            // More Help: Header
            items.add(new HeaderItem(getString(R.string.more_help)));
            // Forums
            items.add(new Wildcard(getResources().getDrawable(R.drawable.tmo_logo), getString(R.string.tmobile_forums),
                forumsClickListener, Wildcard.MODE_ACTION, "Device Support: Forums is clicked", 1));
            // add new Wildcard entries
            items.add(new Wildcard(getResources().getDrawable(R.drawable.facebook_logo), getString(R.string.tmobile_facebook),
                "http://m.facebook.com/examplecarrier", Wildcard.MODE_EXTERNAL_LINK, "Device Support: Facebook is clicked",
                1));
            items.add(new Wildcard(getResources().getDrawable(R.drawable.twitter_logo), getString(R.string.tmobile_twitter),
                "http://twitter.com/examplecarrier", Wildcard.MODE_EXTERNAL_LINK, "Device Support: Twitter is clicked",
                1));
            items.add(new Wildcard(getResources().getDrawable(R.drawable.yt_logo), getString(R.string.tmobile_youtube),
                "http://www.youtube.com/examplecarrier", Wildcard.MODE_EXTERNAL_LINK, "Device Support: Youtube is clicked",
                1));

            // Call Customer Care
            items.add(new Wildcard(getResources().getDrawable(R.drawable.call_customer_care_icon), getString(R.string.call_customer_care),
                callCareClickListener, Wildcard.MODE_ACTION, null));

            // set initial data
            final Wildcard[][] itemChild = new Wildcard[items.size()][]; // empty for now.
            // Sized to all items, headers included, so indexes match group positions. Only the
            // support group gets children; every other entry stays null.
            itemChild[supportGroupIndex] = new Wildcard[3];
            // Child order is uptime, data plan, data settings. refreshItemStates reads children 0,
            // 1 and 2 in that order.
            itemChild[supportGroupIndex][0] = new Wildcard(null, getString(R.string.device_uptime), uptimeClickListener, Wildcard.MODE_ACTION, null);
            itemChild[supportGroupIndex][1] = new Wildcard(null, getString(R.string.data_plan_check), dataPlanClickListener, Wildcard.MODE_ACTION, null);
            itemChild[supportGroupIndex][2] = new Wildcard(null, getString(R.string.device_data_settings), dataSettingsClickListener, Wildcard.MODE_ACTION, null,
            0);

            // add items
            adapter.setItems(items.toArray(new Wildcard[0]), itemChild);
            // A new adapter replaces the old one on each build, so child states must be refreshed
            // afterwards.
            listView.setAdapter(adapter);
            // expand the device support group if requested
            if (groupExpanded) {
                // Expands only when setGroupExpanded(true) was called before this build.
                listView.expandGroup(supportGroupIndex);
            }

        } catch (Exception e) {
            DebugLog.logError(e, getClass().getSimpleName() + ".setDeviceSupportLayout(): Failed.");
        }
    }

    /**
     * Sets whether the device support group is expanded when the layout is set up.
     *
     * @param expanded Whether the device support group needs to be expanded.
     */
    public static boolean setGroupExpanded(boolean expanded) {
        return groupExpanded = expanded;
    }

    /**
     * Refreshes item states from the feature listeners.
     */
    private void refreshItemStates() {
        // Device Uptime
        ((Wildcard) adapter.getChild(supportGroupIndex, 0)).setActive(DeviceUptimeFeatureListener.getInstance().isEnabled());
        // Data Plan Check
        ((Wildcard) adapter.getChild(supportGroupIndex, 1)).setActive(DataPlanFeatureListener.getInstance().isEnabled());
        // Data Setting
        ((Wildcard) adapter.getChild(supportGroupIndex, 2)).setActive(DataSettingsFeatureListener.getInstance().isEnabled());

        // invalidate views/data
        adapter.notifyDataSetChanged();
        ((ExpandableListView) findViewById(R.id.exp_list_device_support)).invalidateViews();
    }

    /**
     * Static entry point for the refresh runnable. It needs the adapter built by
     * setUpDeviceSupportLayout.
     */
    public static void refreshItemStatesFor(DeviceSupportActivity activity) {
        activity.refreshItemStates();
    }

    /**
     * Internal method (refactoring).
     */
    private void updateSupportGroupIndex() {
        // 3 when App Support is shown, 2 on tablets.
        supportGroupIndex = isAppSupportShown() ? 3 : 2;
    }

    /**
     * Sets up listener values.
     */
    private void setListenersRegistered(boolean activate) {
        // States are refreshed right after registering, so changes made while unregistered are
        // picked up.
        if (activate) {
            DeviceUptimeFeatureListener.getInstance().addObserver(this);
            DataPlanFeatureListener.getInstance().addObserver(this);
            DataSettingsFeatureListener.getInstance().addObserver(this);
            // renew state
            refreshItemStates();
        } else {
            DeviceUptimeFeatureListener.getInstance().removeObserver(this);
            DataPlanFeatureListener.getInstance().removeObserver(this);
            DataSettingsFeatureListener.getInstance().removeObserver(this);
        }
    }

    /**
     * App Support is hidden on tablets.
     *
     * @return Whether the App Support item is shown.
     */
    private boolean isAppSupportShown() {
        // Drives both the App Support and Network Issue Assist entries and the support group
        // index.
        return !DeviceCapabilities.isTablet(this);
    }

    /**
     * Called when a feature change arrives; refreshes the item states.
     */
    @Override
    public void onFeatureChanged(final FeatureChange change) {
        // The refresh touches the adapter and list, so it is posted to the UI thread.
        runOnUiThread(
            new SupportRefreshRunnable(this)
        );
    }

    @Override
    public void onIssueAssistChanged(boolean active) {

    }

    @Override
    public void onIssueAssistStarted() {

    }

    @Override
    public void onIssueAssistFinished() {

    }

    @Override
    public void onIssueAssistFailed() {

    }

    /**
     * Called when the activity is first created. This is where you should do all of your normal static set up: create views,
     * bind data to lists, and so on. This method is passed a Bundle object containing the activity's previous state, if that
     * state was captured. Always followed by onStart().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_support);

        // initial process and data for the view
        setUpDeviceSupportLayout();

    }

    /**
     * Called when the system is about to start resuming a previous activity. This is typically used to commit unsaved changes
     * to persistent data, stop animations and other things that may be consuming CPU, and so on. It should do whatever it does
     * very quickly, because the next activity will not be resumed until it returns. Followed either by onResume() if the
     * activity returns back to the front, or by onStop() if it becomes invisible to the user.
     */
    @Override
    protected void onPause() {
        // Undoes both registrations made in onResume.
        setListenersRegistered(false);
        IssueAssistStore.removeListener(this);
        super.onPause();
    }

    /**
     * Called when the activity will start interacting with the user. At this point the activity is at the top of the activity
     * stack, with user input going to it. Always followed by onPause().
     */
    @Override
    protected void onResume() {
        // The layout is rebuilt on every resume and must come before registering, because
        // registering refreshes the children of the new adapter.
        super.onResume();
        // rebuild device support layout
        setUpDeviceSupportLayout();
        Analytics.onResume();
        setListenersRegistered(true);
        IssueAssistStore.addListener(this);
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
        // Updates the child states of the current adapter before the screen becomes visible.
        super.onStart();
        // refresh item states before the activity becomes visible
        refreshItemStates();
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
