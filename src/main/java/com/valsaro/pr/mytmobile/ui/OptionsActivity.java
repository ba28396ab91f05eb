/*
 * Builds the options screen: toggle rows for four alerts and diagnostics notifications, plus
 * buttons that open system manager, power saver, scheduler and issue-assist screens. In onCreate,
 * each alert checkbox is seeded from AlertPreferences by numeric alert id, and the activity itself
 * handles clicks on the toggle rows. A click on a row flips its checkbox and writes the new state
 * back through applyAlertState, or through DiagnosticsSettings for diagnostics. Visibility of the
 * diagnostics and utilities section is set on create, on every resume and when a feature-toggle
 * event arrives. The windowshade row's background is switched in the same step so the visible list
 * keeps a proper bottom item.
 */
package com.valsaro.pr.mytmobile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Checkable;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.selfhelp.R;

import unnamed.Analytics;
import unnamed.AlertPreferences;
import unnamed.SystemManagerClickListener;
import unnamed.PowerSaverClickListener;
import unnamed.SchedulerClickListener;
import unnamed.IssueAssistClickListener;
import unnamed.FeatureToggled;
import unnamed.AlertItem;
import unnamed.MobileDataFeature;
import unnamed.DataPlanFeature;
import unnamed.DeviceRestartFeature;
import unnamed.WindowshadeUsageFeature;
import unnamed.ScreenTracker;
import unnamed.DeviceCapabilities;
import unnamed.DiagnosticsComponents;
import unnamed.DiagnosticsSettings;
import unnamed.FeatureToggleEvent;

public class OptionsActivity extends Activity implements View.OnClickListener {

    /**
     * Checkbox for alert id 302, seeded in onCreate and flipped by toggleAlert.
     */
    private Checkable dataPlanAlertCheck;

    /**
     * Checkbox for alert id 301.
     */
    private Checkable deviceRestartAlertCheck;

    private View diagnosticsButton;

    private Checkable diagnosticsAlertCheck;

    /**
     * Created in onCreate; reads and writes the diagnostics-notifications flag that
     * diagnosticsAlertCheck mirrors.
     */
    private DiagnosticsSettings diagnosticsManager;

    private View powerSaverButton;

    private View diagnosticsSchedulerButton;

    private View utilitiesHeader;

    private View issueAssistHeader;

    private View issueAssistButton;

    /**
     * Checkbox for alert id 305.
     */
    private Checkable mobileDataAlertCheck;

    /**
     * Kept as a field, unlike the other alert buttons, because its background changes with section
     * visibility.
     */
    private View windowshadeUsageButton;

    /**
     * Checkbox for alert id 403.
     */
    private Checkable windowshadeUsageAlertCheck;

    /**
     * Shows the section only when DeviceCapabilities reports support for this context, and hides
     * it with GONE otherwise.
     */
    private void refreshVisibility() {
        int visibility = DeviceCapabilities.isSupported(this) ? View.VISIBLE : View.GONE;
        setSectionVisibility(visibility);
    }

    /**
     * Applies one visibility value to the diagnostics button, utilities header, scheduler and
     * power saver, and restyles the windowshade row to match.
     */
    private void setSectionVisibility(int visibility) {
        updateWindowshadeBackground(visibility);
        diagnosticsButton.setVisibility(visibility);
        utilitiesHeader.setVisibility(visibility);
        diagnosticsSchedulerButton.setVisibility(visibility);
        powerSaverButton.setVisibility(visibility);
    }

    private void setBottomBackground(View view) {
        view.setBackgroundResource(R.drawable.list_item_bottom_bg);
    }

    /**
     * Flips the checkbox first and then persists; if persisting fails or reports no change, the
     * checkbox still shows the flipped value.
     */
    private void toggleAlert(AlertItem alert, Checkable filter) {

        boolean enabled = !filter.isChecked();

        filter.setChecked(enabled);

        applyAlertState(alert, enabled);
    }

    /**
     * Saves the new state through AlertPreferences and, only when that reports an update, logs an
     * analytics event and updates the AlertItem itself. Ids 302, 301 and 305 each have their own
     * event text. Id 403 has no case here, so it is saved and applied to the item with no event.
     * Any exception is logged and swallowed, leaving the UI as toggleAlert left it.
     */
    private void applyAlertState(AlertItem alert, boolean enabled) {
        try {
            int id = alert.getId();
            boolean updated = AlertPreferences.setEnabled(AccessApplication.getInstance(), id, enabled);
            if (updated) {
                switch (id) {
                case 302:
                    Analytics.trackEvent(enabled ? "Data plan alert is enabled" : "Data plan alert is disabled");
                    break;
                case 301:
                    Analytics.trackEvent(enabled ? "Device restart alert is enabled" : "Device restart alert is disabled");
                    break;
                case 305:
                    Analytics.trackEvent(enabled ? "Mobile data alert is enabled" : "Mobile data alert is disabled");
                    break;
                }
                alert.setEnabled(enabled);
            }
        } catch (Exception e) {
            DebugLog.log(e, getClass().getSimpleName() + ".updateAlertStatus(): Failed.");
        }
    }

    /**
     * Makes the issue-assist header and button visible and attaches a fresh click listener;
     * onResume calls it each time, replacing the previous listener.
     */
    private void showIssueAssist() {
        issueAssistHeader.setVisibility(View.VISIBLE);
        issueAssistButton.setVisibility(View.VISIBLE);

        View.OnClickListener clicker = new IssueAssistClickListener(this);
        issueAssistButton.setOnClickListener(clicker);
    }

    /**
     * When the diagnostics section is shown, the windowshade row sits in the middle and uses the
     * center background; when the section is GONE, it becomes the last row and uses the bottom
     * background.
     */
    private void updateWindowshadeBackground(int visibility) {
        if (visibility == View.VISIBLE)
            setCenterBackground(windowshadeUsageButton);
        else
            setBottomBackground(windowshadeUsageButton);

    }

    private void setCenterBackground(View view) {
        view.setBackgroundResource(R.drawable.list_item_center_bg);
    }

    /**
     * The new value is the negation of the stored flag, not of the checkbox. Turning notifications
     * off also asks the diagnostics scheduler to reschedule; turning them on does not.
     */
    private void toggleDiagnosticsNotifications() {
        boolean enabled = !diagnosticsManager.isEnabled();
        diagnosticsManager.setEnabled(enabled);

        if (!enabled) {
            DiagnosticsComponents.get(this).getScheduler().reschedule();
        }

        // The checkbox is updated last, after the setting and any rescheduling.
        diagnosticsAlertCheck.setChecked(enabled);
    }

    @Override
    public void onClick(View v) {
        // Dispatches only the five toggle rows registered with this listener; other buttons have
        // their own listeners, and unknown ids do nothing.
        switch (v.getId()) {

        case R.id.options_device_restart_alert_button:
            AlertItem deviceRestartAlert = DeviceRestartFeature.getAlertItem();
            toggleAlert(deviceRestartAlert, deviceRestartAlertCheck);
            break;

        case R.id.options_data_plan_check_alert_button:
            AlertItem dataPlanAlert = DataPlanFeature.getAlertItem();
            toggleAlert(dataPlanAlert, dataPlanAlertCheck);
            break;

        case R.id.options_mobile_data_check_alert_button:
            AlertItem mobileDataAlert = MobileDataFeature.getAlertItem();
            toggleAlert(mobileDataAlert, mobileDataAlertCheck);
            break;

        case R.id.options_windowshade_usage_alert_button:
            AlertItem windowshadeUsageAlert = WindowshadeUsageFeature.getAlertItem();
            toggleAlert(windowshadeUsageAlert, windowshadeUsageAlertCheck);
            break;

        case R.id.diagnostics_notifications_button:
            toggleDiagnosticsNotifications();
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        try {
            // requestWindowFeature must run before setContentView, or the platform rejects the
            // request.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.options);

            View deviceRestartAlertButton = findViewById(R.id.options_device_restart_alert_button);
            deviceRestartAlertButton.setOnClickListener(this);

            deviceRestartAlertCheck = (Checkable) findViewById(R.id.options_device_restart_alert);

            boolean deviceRestartEnabled = AlertPreferences.isEnabled(AccessApplication.getInstance(), 301);
            deviceRestartAlertCheck.setChecked(deviceRestartEnabled);

            View dataPlanAlertButton = findViewById(R.id.options_data_plan_check_alert_button);
            dataPlanAlertButton.setOnClickListener(this);

            dataPlanAlertCheck = (Checkable) findViewById(R.id.options_data_plan_check_alert);

            boolean dataPlanEnabled = AlertPreferences.isEnabled(AccessApplication.getInstance(), 302);
            dataPlanAlertCheck.setChecked(dataPlanEnabled);

            View mobileDataAlertButton = findViewById(R.id.options_mobile_data_check_alert_button);
            mobileDataAlertButton.setOnClickListener(this);

            mobileDataAlertCheck = (Checkable) findViewById(R.id.options_mobile_data_check_alert);

            boolean mobileDataEnabled = AlertPreferences.isEnabled(AccessApplication.getInstance(), 305);
            mobileDataAlertCheck.setChecked(mobileDataEnabled);

            windowshadeUsageButton = findViewById(R.id.options_windowshade_usage_alert_button);
            windowshadeUsageButton.setOnClickListener(this);

            windowshadeUsageAlertCheck = (Checkable) findViewById(R.id.options_windowshade_usage_alert);

            boolean windowshadeUsageEnabled = AlertPreferences.isEnabled(AccessApplication.getInstance(), 403);
            windowshadeUsageAlertCheck.setChecked(windowshadeUsageEnabled);

            diagnosticsButton = findViewById(R.id.diagnostics_notifications_button);
            diagnosticsAlertCheck = (Checkable) findViewById(R.id.diagnostics_check_alert);

            diagnosticsManager = new DiagnosticsSettings(this);
            boolean isDiagnosticsEnabled = diagnosticsManager.isEnabled();
            diagnosticsAlertCheck.setChecked(isDiagnosticsEnabled);

            diagnosticsButton.setOnClickListener(this);

            View systemManagerButton = findViewById(R.id.system_manager_button);
            systemManagerButton.setOnClickListener(new SystemManagerClickListener(this));

            issueAssistHeader = findViewById(R.id.issue_assist_header);
            issueAssistButton = findViewById(R.id.issue_assist_button);

            powerSaverButton = findViewById(R.id.power_saver_button);
            powerSaverButton.setOnClickListener(new PowerSaverClickListener(this));

            diagnosticsSchedulerButton = findViewById(R.id.diagnostics_scheduler_button);
            diagnosticsSchedulerButton.setOnClickListener(new SchedulerClickListener(this));

            utilitiesHeader = findViewById(R.id.utilities_header);

            // Runs last because it touches views that are only found in the lines above.
            refreshVisibility();
        } catch (Exception e) {
            DebugLog.debug(e);
            DebugLog.log(e, getClass().getSimpleName() + ".onCreate(): Failed.");
        }
    }

    /**
     * Event-driven variant of refreshVisibility: the event's visibility flag decides VISIBLE or
     * GONE in place of the device capability check.
     */
    @FeatureToggled
    public void onFeatureToggled(FeatureToggleEvent event) {
        int visibility = event.isVisible() ? View.VISIBLE : View.GONE;
        setSectionVisibility(visibility);
    }

    @Override
    protected void onPause() {
        ScreenTracker.trackPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenTracker.trackResume(this);
        Analytics.resumeTracking();
        refreshVisibility();
        // The issue-assist entries are shown on every resume; nothing in this class hides them
        // again.
        showIssueAssist();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.stopSession(this);
    }

}
