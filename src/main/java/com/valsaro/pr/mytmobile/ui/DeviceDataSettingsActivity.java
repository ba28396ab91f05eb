package com.valsaro.pr.mytmobile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.selfhelp.R;

import unnamed.ActivityHelper;
import unnamed.Analytics;
import unnamed.DataSettingsFeatureListener;
import unnamed.DataStatePhoneListener;
import unnamed.DeviceInfo2;
import unnamed.FeatureChange;
import unnamed.FeatureChangeRunnable;
import unnamed.FeatureObserver;
import unnamed.MobileDataClickListener;
import unnamed.RoamingClickListener;
import unnamed.Wildcard;

/**
 * Shows mobile data and roaming rows with checkbox icons, plus an alert when the data settings
 * feature is enabled. It tracks the data connection state while resumed.
 */
public class DeviceDataSettingsActivity extends Activity implements FeatureObserver {

    private View alertLayout;
    private LinearLayout mobileDataContainer;
    private LinearLayout roamingContainer;
    /**
     * The same instance must be passed when listening starts and stops, because TelephonyManager
     * tracks registrations by listener object.
     */
    private PhoneStateListener phoneStateListener = new DataStatePhoneListener(this);

    /**
     * Static entry point so the phone state listener can update the row.
     */
    public static void updateMobileDataOptionFor(DeviceDataSettingsActivity activity, boolean active) {
        activity.updateMobileDataOption(active);
    }

    private void setAlertVisible(boolean visible) {
        this.alertLayout.setVisibility(visible? View.VISIBLE : View.GONE);
    }

    public static void setAlertVisibleFor(DeviceDataSettingsActivity activity, boolean visible) {
        activity.setAlertVisible(visible);
    }

    /**
     * Rebuilds the row on each call; removing first keeps exactly one row in the container. The
     * icon is chosen from the given state.
     */
    private void updateMobileDataOption(boolean active) {
        mobileDataContainer.removeAllViews();
        OnClickListener mobileListener = new MobileDataClickListener(this);
        Wildcard mobileWildCard = new Wildcard(
            getResources().getDrawable(active? R.drawable.checkbox_on : R.drawable.checkbox_off),
            getString(R.string.device_data_settings_use_mobile_data), mobileListener, Wildcard.MODE_ACTION, null);
        View mobileView = mobileWildCard.createView(ActivityHelper.getTabActivity(this), Wildcard.MODE_VIEW);
        if (mobileView != null) {
            mobileDataContainer.addView(mobileView);
        }
    }

    private void updateRoamingOption(boolean active) {
        roamingContainer.removeAllViews();
        OnClickListener roamingListener = new RoamingClickListener(this);
        Wildcard roamingWildCard = new Wildcard(
            getResources().getDrawable(active ? R.drawable.checkbox_on : R.drawable.checkbox_off),
            getString(R.string.device_data_settings_use_data_in_roaming), roamingListener, Wildcard.MODE_ACTION, null);
        View roamingView = roamingWildCard.createView(ActivityHelper.getTabActivity(this), Wildcard.MODE_VIEW);
        if (roamingView != null) {
            roamingContainer.addView(roamingView);
        }
    }

    private void setDataStateListening(boolean activate) {
        // LISTEN_NONE stops every event for this listener; the other value subscribes only to data
        // connection state changes.
        AccessApplication.getTelephonyManager().listen(phoneStateListener, activate ? PhoneStateListener.LISTEN_DATA_CONNECTION_STATE : PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void onFeatureChanged(FeatureChange change) {
        // The change is passed on, and the view work runs on the UI thread.
        runOnUiThread(new FeatureChangeRunnable(this, change));
    }

    /**
     * Called when the activity is first created. This is where you should do all of your normal static set up: create views,
     * bind data to lists, and so on. This method is passed a Bundle object containing the activity's previous state, if that
     * state was captured. Always followed by onStart().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_data_settings);
        // These views are looked up only here, so the update methods must not run before onCreate.
        alertLayout = findViewById(R.id.alert_layout);
        mobileDataContainer = (LinearLayout) findViewById(R.id.device_data_access_mobile_plugin_container);
        roamingContainer = (LinearLayout) findViewById(R.id.device_data_access_roaming_plugin_container);
    }

    /**
     * Called when the system is about to start resuming a previous activity. This is typically used to commit unsaved changes
     * to persistent data, stop animations and other things that may be consuming CPU, and so on. It should do whatever it does
     * very quickly, because the next activity will not be resumed until it returns. Followed either by onResume() if the
     * activity returns back to the front, or by onStop() if it becomes invisible to the user.
     */
    @Override
    protected void onPause() {
        // Both registrations made in onResume are undone here, so no callback arrives while
        // paused.
        DataSettingsFeatureListener.getInstance().removeObserver(this);
        setDataStateListening(false);
        super.onPause();
    }

    /**
     * Called when the activity will start interacting with the user. At this point the activity is at the top of the activity
     * stack, with user input going to it. Always followed by onPause().
     */
    @Override
    protected void onResume() {
        Analytics.onResume();
        DataSettingsFeatureListener featureListener = DataSettingsFeatureListener.getInstance();
        // Listening starts before the current states are read, so a change after the read still
        // produces a callback.
        setDataStateListening(true);
        featureListener.addObserver(this);
        // The alert is visible exactly when the data settings feature is enabled.
        setAlertVisible(featureListener.isEnabled());
        updateMobileDataOption(DeviceInfo2.isMobileDataEnabled());
        updateRoamingOption(DeviceInfo2.isRoamingEnabled());
        super.onResume();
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
