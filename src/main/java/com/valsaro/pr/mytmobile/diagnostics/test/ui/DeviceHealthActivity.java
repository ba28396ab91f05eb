/*
 * Main device-health tab: shows DeviceHealthFragment, always offers the run button and reports
 * screen views and time spent on screen. It re-declares the diagnostic event handlers with
 * @FeatureToggled and simply passes them to the base class.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui;

import android.os.SystemClock;
import android.support.v4.app.Fragment;

import unnamed.DeviceHealthFragment;
import unnamed.DeviceHealthLeftEvent;
import unnamed.DeviceHealthViewedEvent;
import unnamed.DiagnosticCompletedEvent;
import unnamed.DiagnosticStartedEvent;
import unnamed.FeatureToggled;
import unnamed.TestResultUpdatedEvent;

public class DeviceHealthActivity extends BaseDeviceHealthActivity {
    /**
     * Static, so it is shared by all instances; it is cleared whenever this screen pauses.
     */
    private static boolean testRunning;
    
    private long resumeTimeMillis;
    
    public static void setTestRunning(boolean testRunning) {
        DeviceHealthActivity.testRunning = testRunning;
    }
    
    public static boolean isTestRunning() {
        return testRunning;
    }
    
    @Override
    protected Fragment createContentFragment() {
        return new DeviceHealthFragment();
    }
    
    @Override
    protected boolean isRunButtonEnabled() {
        return true;
    }
    
    @Override
    @FeatureToggled
    public void onDiagnosticCompleted(DiagnosticCompletedEvent trigger) {
        super.onDiagnosticCompleted(trigger);
    }
    
    @Override
    @FeatureToggled
    public void onDiagnosticStarted(DiagnosticStartedEvent trigger) {
        super.onDiagnosticStarted(trigger);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        setTestRunning(false);
        // elapsedRealtime is monotonic, so clock changes do not skew the duration: resumed at
        // 10,000 ms and paused at 25,000 ms reports 15,000.
        new DeviceHealthLeftEvent(SystemClock.elapsedRealtime() - resumeTimeMillis).track();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        resumeTimeMillis = SystemClock.elapsedRealtime();
        new DeviceHealthViewedEvent().track();
    }
    
    @Override
    @FeatureToggled
    public void onTestResultUpdated(TestResultUpdatedEvent trigger) {
        super.onTestResultUpdated(trigger);
    }
}
