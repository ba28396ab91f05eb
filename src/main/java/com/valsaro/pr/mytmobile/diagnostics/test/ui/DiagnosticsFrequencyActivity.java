/*
 * Dialog-style picker for how often scheduled diagnostics run. onCreate preselects the radio
 * button for the scheduler's current period and hands the radio group to a click listener on the
 * dialog container. The listener returns through savePeriodFor, which saves the choice, announces
 * it with a FrequencySelectedEvent and closes the screen.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.diagnostics.schedule.RegularDiagnosticPeriod;
import com.valsaro.selfhelp.R;

import unnamed.DiagnosticsManager;
import unnamed.DiagnosticsScheduler;
import unnamed.FrequencyDialogClickListener;
import unnamed.FrequencySelectedEvent;

public class DiagnosticsFrequencyActivity extends Activity {
    private DiagnosticsScheduler scheduler;
    
    public static void savePeriodFor(DiagnosticsFrequencyActivity activity, int widgetId) {
        activity.savePeriod(widgetId);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dd_scheduler_period);
        
        scheduler = DiagnosticsManager.getInstance(this).getScheduler();
        
        TextView title = (TextView) findViewById(R.id.title);
        RadioGroup frequencyGroup = (RadioGroup) findViewById(R.id.frequencyGroup);
        View dialogContainer = findViewById(R.id.dialogContainer);
        
        dialogContainer.setOnClickListener(new FrequencyDialogClickListener(this, frequencyGroup));
        
        title.setText(R.string.diagnostics_frequency);
        
        checkCurrentPeriod();
    }
    
    private void checkCurrentPeriod() {
        // Zero marks "no match": for a period outside the three cases, no radio button is checked.
        int widgetId = 0;
        switch (scheduler.getPeriod()) {
            case DAILY:
                widgetId = R.id.daily;
                break;
            
            case WEEKLY:
                widgetId = R.id.weekly;
                break;
            
            case MONTHLY:
                widgetId = R.id.monthly;
                break;
        }
        if (widgetId != 0) {
            ((RadioButton) findViewById(widgetId)).setChecked(true);
        }
    }
    
    private void savePeriod(int widgetId) {
        // An unknown widget id leaves the period null, so nothing is saved or posted, but the
        // dialog still finishes.
        RegularDiagnosticPeriod period = null;
        switch (widgetId) {
            case R.id.daily:
                period = RegularDiagnosticPeriod.DAILY;
                break;
            
            case R.id.weekly:
                period = RegularDiagnosticPeriod.WEEKLY;
                break;
            
            case R.id.monthly:
                period = RegularDiagnosticPeriod.MONTHLY;
                break;
        }
        if (period != null) {
            scheduler.setPeriod(period);
            // DiagnosticsSchedulerActivity handles this event in onFrequencySelected to refresh
            // its summary.
            new FrequencySelectedEvent(period).post();
        }
        finish();
    }
}
