/*
 * Base host screen for the device-health tabs. Subclasses supply the content fragment and say
 * whether the shared run-tests button may be used; the button itself lives in the grandparent
 * activity's layout. The TestRunner from DiagnosticsManager drives the button's state: onResume
 * may start pending tests, the diagnostic start, complete and result events re-evaluate the
 * button, and the static helpers let outside listeners reach private behavior. onCreate must
 * finish before any of this, because it sets the button and the runner.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.valsaro.pr.mytmobile.MyTMobileActivity;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.selfhelp.R;

import unnamed.DeviceCapabilities;
import unnamed.DiagnosticCompletedEvent;
import unnamed.DiagnosticStartedEvent;
import unnamed.DiagnosticsManager;
import unnamed.RunTestsClickListener;
import unnamed.ScreenTracker;
import unnamed.TestResultSummary;
import unnamed.TestResultUpdatedEvent;
import unnamed.TestRunner;

public abstract class BaseDeviceHealthActivity extends FragmentActivity {
    /**
     * Takes this activity, so clicks can reach startDiagnosticsFor and showIdleRunButton.
     */
    private final View.OnClickListener runTestsClickListener = new RunTestsClickListener(this);
    
    private DiagnosticsManager diagnosticsManager;
    
    private TestRunner testRunner;
    
    private ImageView runTestsButton;
    
    protected abstract Fragment createContentFragment();
    
    protected abstract boolean isRunButtonEnabled();
    
    /**
     * Static entry points that let classes holding a reference, such as the click listener, call
     * private methods.
     */
    public static void showIdleRunButton(BaseDeviceHealthActivity activity) {
        activity.setIdleRunButtonImage();
    }
    
    public static void startDiagnosticsFor(BaseDeviceHealthActivity activity) {
        activity.startDiagnostics();
    }
    
    @Override
    public void onBackPressed() {
        // The button belongs to the parent's layout and would otherwise stay visible after this
        // screen goes.
        runTestsButton.setVisibility(View.INVISIBLE);
        super.onBackPressed();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dd_activity_device_support);
        initContentFragment();
        findRunTestsButton();
        initDiagnosticsManager();
    }
    
    public void onDiagnosticCompleted(DiagnosticCompletedEvent trigger) {
        setIdleRunButtonImage();
        updateRunButtonState();
    }
    
    public void onDiagnosticStarted(DiagnosticStartedEvent trigger) {
        updateRunButtonState();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        ScreenTracker.stopTracking(this);
        runTestsButton.setVisibility(View.INVISIBLE);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        ScreenTracker.startTracking(this);
        // Runs queued tests only when they are pending, the last result is new and the device is
        // supported.
        if (testRunner.isPending() && testRunner.getLastResult().isNew() && DeviceCapabilities.isSupported(this)) {
            testRunner.runPending();
        }
        updateRunButtonState();
    }
    
    public void onTestResultUpdated(TestResultUpdatedEvent trigger) {
        setAlertRunButtonImage();
    }
    
    private void findRunTestsButton() {
        // The button is looked up two activity levels up.
        Activity parent = getParent().getParent();
        if (!(parent instanceof MyTMobileActivity)) {
            DebugLog.d("Unexpected parent activity(expected MyTMobileActivity). Couldn't find run_tests button");
        }
        runTestsButton = (ImageView) parent.findViewById(R.id.run_tests);
    }
    
    private void initContentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = createContentFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.container, fragment);
        transaction.commit();
    }
    
    private void initDiagnosticsManager() {
        diagnosticsManager = DiagnosticsManager.getInstance(this);
        testRunner = diagnosticsManager.getTestRunner();
    }
    
    private void startDiagnostics() {
        // Disabling first keeps a second tap from starting another run; updateRunButtonState
        // re-enables it after the diagnostic events arrive.
        runTestsButton.setEnabled(false);
        testRunner.run();
    }
    
    /**
     * The button is enabled only if the subclass allows it, no run is active, the last results are
     * available and the device is supported. If the subclass forbids it, the button is disabled,
     * hidden and loses its listener, as HistoryActivity does. The alert image is shown only when
     * the button is enabled, visible and the results have alerts.
     */
    private void updateRunButtonState() {
        final TestResultSummary summary = testRunner.getLastResult();
        final boolean emptyResults = summary == null || !summary.isAvailable();
        final boolean hasAlerts = summary != null && summary.hasAlerts();
        final boolean runEnabled = (!testRunner.isRunning()) && (!emptyResults);
        final boolean enabled = runEnabled && DeviceCapabilities.isSupported(this);
        final int visibility = isRunButtonEnabled() ? View.VISIBLE : View.INVISIBLE;
        
        runTestsButton.setEnabled(isRunButtonEnabled() ? enabled : false);
        runTestsButton.setOnClickListener(isRunButtonEnabled() ? runTestsClickListener : null);
        runTestsButton.setVisibility(visibility);
        
        if (enabled && hasAlerts && visibility == View.VISIBLE) {
            setAlertRunButtonImage();
        }
    }
    
    private void setIdleRunButtonImage() {
        runTestsButton.setImageResource(R.drawable.run_tests_button);
    }
    
    private void setAlertRunButtonImage() {
        runTestsButton.setImageResource(R.drawable.run_tests_button_alert);
    }
}
