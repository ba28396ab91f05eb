/*
 * One- or two-step picker for when scheduled diagnostics run. onCreate shows the first view for
 * the scheduler's period: the time picker directly for daily, or a weekly or monthly day grid
 * whose Next button leads on. The day and done listeners reach the scheduler, the time picker, the
 * secondStep flag and showTimePicker through the static accessors. secondStep is saved across
 * recreation so a rebuilt screen returns to the time picker instead of the day grid.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valsaro.selfhelp.R;

import unnamed.DayAdapter;
import unnamed.DayOfMonthNextListener;
import unnamed.DayOfWeekNextListener;
import unnamed.DiagnosticsManager;
import unnamed.DiagnosticsScheduler;
import unnamed.DoneClickListener;
import unnamed.TimeOfDay;

public class DiagnosticsTimeActivity extends Activity {
    private TextView titleText;
    
    private TextView doneButton;
    
    private TimePicker timePicker;
    
    private GridView dayOfMonthGrid;
    
    private GridView dayOfWeekGrid;
    
    private DiagnosticsScheduler scheduler;
    
    /**
     * True once the flow has moved past the day grid to the time picker.
     */
    private boolean secondStep = false;
    
    public static TimePicker getTimePicker(DiagnosticsTimeActivity activity) {
        return activity.timePicker;
    }
    
    /**
     * Returns the value it stored, so callers can use the call inline.
     */
    public static boolean setSecondStep(DiagnosticsTimeActivity activity, boolean secondStep) {
        activity.secondStep = secondStep;
        return secondStep;
    }
    
    public static DiagnosticsScheduler getScheduler(DiagnosticsTimeActivity activity) {
        return activity.scheduler;
    }
    
    public static void showTimePickerFor(DiagnosticsTimeActivity activity) {
        activity.showTimePicker();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dd_select_time);
        
        scheduler = DiagnosticsManager.getInstance(this).getScheduler();
        
        titleText = (TextView) findViewById(R.id.title);
        doneButton = (TextView) findViewById(R.id.optionDone);
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        
        dayOfMonthGrid = (GridView) findViewById(R.id.dayOfMonthSelector);
        dayOfWeekGrid = (GridView) findViewById(R.id.dayOfWeekSelector);
        
        showForPeriod();
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onCreate has already shown the period's first view; this switches to the time picker if
        // the user had reached it before recreation.
        secondStep = savedInstanceState.getBoolean("second_step", false);
        if(secondStep) {
        	showTimePicker();
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("second_step", secondStep);
    }
    
    private void showForPeriod() {
        switch (scheduler.getPeriod()) {
            case DAILY:
                showTimePicker();
                break;
            
            case MONTHLY:
                showDayOfMonthPicker();
                break;
            
            case WEEKLY:
                showDayOfWeekPicker();
                break;
        }
    }
    
    /**
     * Hides both day grids, fills the picker with the scheduler's saved time and follows the
     * system 12/24-hour setting; Done then goes to DoneClickListener.
     */
    private void showTimePicker() {
        dayOfMonthGrid.setVisibility(View.GONE);
        dayOfWeekGrid.setVisibility(View.GONE);
        timePicker.setVisibility(View.VISIBLE);
        
        TimeOfDay time = scheduler.getTime();
        timePicker.setIs24HourView(DateFormat.is24HourFormat(this));
        timePicker.setCurrentHour(time.getHour());
        timePicker.setCurrentMinute(time.getMinute());
        
        titleText.setText(R.string.set_time);
        doneButton.setText(R.string.done_option);
        doneButton.setOnClickListener(new DoneClickListener(this));
    }
    
    private void showDayOfMonthPicker() {
        timePicker.setVisibility(View.GONE);
        dayOfWeekGrid.setVisibility(View.GONE);
        
        dayOfMonthGrid.setAdapter(createDayOfMonthAdapter());
        
        dayOfMonthGrid.setVisibility(View.VISIBLE);
        
        titleText.setText(R.string.set_day);
        doneButton.setText(R.string.next);
        // Next goes to the day-of-month listener instead of closing the screen.
        doneButton.setOnClickListener(new DayOfMonthNextListener(this));
    }
    
    private void showDayOfWeekPicker() {
        timePicker.setVisibility(View.GONE);
        dayOfMonthGrid.setVisibility(View.GONE);
        dayOfWeekGrid.setVisibility(View.VISIBLE);
        
        dayOfWeekGrid.setAdapter(createDayOfWeekAdapter());
        
        titleText.setText(R.string.set_day);
        doneButton.setText(R.string.next);
        doneButton.setOnClickListener(new DayOfWeekNextListener(this));
    }
    
    private DayAdapter createDayOfMonthAdapter() {
        // 31 labels "1" to "31", so grid position i stands for day i + 1.
        String[] days = new String[31];
        for (int i = 0; i < days.length; i++) {
            days[i] = String.valueOf(i + 1);
        }
        return new DayAdapter(this, days);
    }
    
    private DayAdapter createDayOfWeekAdapter() {
        String[] days = getResources().getStringArray(R.array.days_of_week_short);
        return new DayAdapter(this, days);
    }
}
