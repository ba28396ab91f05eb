/*
 * Settings screen for scheduled diagnostics. A repeating toggle writes straight to the
 * DiagnosticsScheduler and enables or disables the frequency and time rows. Those rows open
 * DiagnosticsFrequencyActivity and DiagnosticsTimeActivity, which change the scheduler themselves.
 * This screen rereads everything in onResume, after returning from them, and also refreshes on a
 * FrequencySelectedEvent.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.diagnostics.schedule.RegularDiagnosticPeriod;
import com.valsaro.selfhelp.R;

import unnamed.DiagnosticsManager;
import unnamed.DiagnosticsScheduler;
import unnamed.FeatureToggled;
import unnamed.FrequencySelectedEvent;
import unnamed.ScreenTracker;
import unnamed.TimeFormatter;

public class DiagnosticsSchedulerActivity extends Activity implements View.OnClickListener {
    private DiagnosticsScheduler scheduler;
    
    private View frequencyButton;
    
    private View timeButton;
    
    private CheckedTextView repeatingCheckBox;
    
    private TextView frequencyText;
    
    private TextView timeText;
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.repeatingButton:
                // The checkbox is flipped by hand because the click arrives on the enclosing row,
                // not on the checkbox.
                boolean checked = !repeatingCheckBox.isChecked();
                repeatingCheckBox.setChecked(checked);
                scheduler.setRepeating(checked);
                // Frequency and time are meaningful only while repeating is on, so their rows
                // follow the toggle.
                setRowsEnabled(checked);
                break;
            
            case R.id.frequencyButton:
                startActivity(new Intent(this, DiagnosticsFrequencyActivity.class));
                break;
            
            case R.id.timeButton:
                startActivity(new Intent(this, DiagnosticsTimeActivity.class));
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        scheduler = DiagnosticsManager.getInstance(this).getScheduler();
        setContentView(R.layout.dd_diagnostics_scheduler);
        
        View repeatingButton = findViewById(R.id.repeatingButton);
        repeatingButton.setOnClickListener(this);
        frequencyButton = findViewById(R.id.frequencyButton);
        frequencyButton.setOnClickListener(this);
        timeButton = findViewById(R.id.timeButton);
        timeButton.setOnClickListener(this);
        repeatingCheckBox = (CheckedTextView) findViewById(R.id.repeatingCheckbox);
        // Only the checkbox is set here; the texts and the rows' enabled state are filled in by
        // refreshAll in onResume.
        repeatingCheckBox.setChecked(scheduler.isRepeating());
        frequencyText = (TextView) findViewById(R.id.frequency);
        timeText = (TextView) findViewById(R.id.time);
    }
    
    @FeatureToggled
    public void onFrequencySelected(FrequencySelectedEvent trigger) {
        DebugLog.logMethod();
        updateFrequencyText();
        // The time text is refreshed too, because its wording depends on the period: daily, weekly
        // or monthly.
        updateTimeText();
    }
    
    @Override
    public void onPause() {
        ScreenTracker.stopTracking(this);
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        ScreenTracker.startTracking(this);
        refreshAll();
    }
    
    private String dailySummary(String time) {
        return getString(R.string.diagnostics_time_daily, time);
    }
    
    private void refreshAll() {
        boolean repeating = scheduler.isRepeating();
        setRowsEnabled(repeating);
        updateFrequencyText();
        updateTimeText();
    }
    
    private void setRowsEnabled(boolean enabled) {
        frequencyButton.setEnabled(enabled);
        timeButton.setEnabled(enabled);
    }
    
    private String weeklySummary(String time) {
        String[] days = getResources().getStringArray(R.array.days_of_week);
        // getDay is used as a zero-based index into the localized weekday names.
        String day = days[scheduler.getDay()];
        return getString(R.string.diagnostics_time_weekly, day, time);
    }
    
    private void updateFrequencyText() {
        frequencyText.setText(scheduler.getPeriod().getLabelId());
    }
    
    private String monthlySummary(String time) {
        // For monthly schedules getDay is zero-based, so 0 is shown as day 1 and 4 as day 5.
        int day = scheduler.getDay() + 1;
        return getString(R.string.diagnostics_time_montly, day, time);
    }
    
    private void updateTimeText() {
        RegularDiagnosticPeriod frequency = scheduler.getPeriod();
        String time = TimeFormatter.format(this, scheduler.getTime());
        // Stays empty if the period matches none of the cases.
        String label = "";
        switch (frequency) {
            case DAILY:
                label = dailySummary(time);
                break;
            
            case WEEKLY:
                label = weeklySummary(time);
                break;
            
            case MONTHLY:
                label = monthlySummary(time);
                break;
        }
        timeText.setText(label);
    }
}
