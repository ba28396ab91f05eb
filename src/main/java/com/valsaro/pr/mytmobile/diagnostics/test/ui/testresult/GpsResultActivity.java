/*
 * Shows the GPS state in a dialog with a switch that writes the setting. When no location provider
 * is available the switch row is hidden and the GPS fix action is offered instead; otherwise the
 * parent's actions are used. The switch listener is attached only after onResume has loaded the
 * current state and is detached on pause, so setting the switch from code never writes the setting
 * back.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.view.View;
import android.widget.CompoundButton;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.selfhelp.R;

import org.jraf.android.backport.switchwidget.Switch;

import unnamed.FixAction;
import unnamed.GpsFixAction;
import unnamed.SettingsReader;
import unnamed.SettingsWriter;

public class GpsResultActivity extends TestResultDialogActivity implements CompoundButton.OnCheckedChangeListener {

    private final FixAction gpsFixAction = new GpsFixAction(this);

    private Switch gpsSwitch;

    private void setGpsEnabled(boolean enabled) {

        // Any toggle writes the setting first and then calls dismissResult.
        SettingsWriter.setGpsEnabled(this, enabled);
        dismissResult();
    }

    private void removeSwitchListener() {
        gpsSwitch.setOnCheckedChangeListener(null);
    }

    @Override
    protected FixAction[] getActions(TestResult result) {
        if(!SettingsWriter.isLocationProviderAvailable(this)) {
            return new FixAction[] {gpsFixAction};
        }

        return super.getActions(result);
    }

    private void addSwitchListener() {
        gpsSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    protected void bindResult(TestResult result) {
        gpsSwitch = (Switch) findViewById(R.id.gps_switch);

        if(!SettingsWriter.isLocationProviderAvailable(this)) {
            View switchLayout = findViewById(R.id.gpsSwitchLayout);
            switchLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dd_fix_gps;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.gps_switch:
                setGpsEnabled(isChecked);
                break;
        }
    }

    @Override
    protected void onPause() {
        // Detached before super.onPause, so nothing reaches setGpsEnabled while paused.
        removeSwitchListener();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        gpsSwitch.setChecked(SettingsReader.isGpsEnabled(this));
        // The switch shows the current state but stays disabled when SettingsReader reports GPS as
        // not toggleable.
        gpsSwitch.setEnabled(SettingsReader.isGpsToggleable(this));

        addSwitchListener();
    }
}
