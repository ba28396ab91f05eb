/*
 * Result dialog for the Bluetooth test, with a switch that mirrors the Bluetooth state. The switch
 * is enabled only when SettingsReader says Bluetooth can be toggled. Turning it switches Bluetooth
 * through BluetoothSettings and dismisses the result. Its listener is attached only while the
 * screen is resumed.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.widget.CompoundButton;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.selfhelp.R;

import org.jraf.android.backport.switchwidget.Switch;

import unnamed.BluetoothSettings;
import unnamed.SettingsReader;

public class BluetoothResultActivity extends TestResultDialogActivity implements CompoundButton.OnCheckedChangeListener {

    private Switch bluetoothSwitch;

    @Override
    protected void onPause() {
        // Removing the listener before pausing keeps later state changes on the switch from
        // turning Bluetooth on or off.
        disableSwitchListener();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The state is set before the listener is attached again, so syncing the switch does not
        // count as a user change. A device that cannot toggle shows the state but leaves the
        // switch disabled.
        bluetoothSwitch.setChecked(SettingsReader.isBluetoothEnabled());
        bluetoothSwitch.setEnabled(SettingsReader.isBluetoothToggleable());
        enableSwitchListener();
    }

    @Override
    protected void bindResult(TestResult result) {
        bluetoothSwitch = (Switch) findViewById(R.id.bluetooth_switch);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dd_fix_bluetooth;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the bluetooth_switch id is acted on; changes from any other view are ignored.
        switch (buttonView.getId()) {
            case R.id.bluetooth_switch:
                BluetoothSettings.setEnabled(this, isChecked);
                dismissResult();
                break;
        }
    }

    private void disableSwitchListener() {
        bluetoothSwitch.setOnCheckedChangeListener(null);
    }

    private void enableSwitchListener() {
        bluetoothSwitch.setOnCheckedChangeListener(this);
    }
}
