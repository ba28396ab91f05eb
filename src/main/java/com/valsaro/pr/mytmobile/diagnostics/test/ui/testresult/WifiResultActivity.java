/*
 * Shows the Wi-Fi test's result as a dialog with a switch that turns Wi-Fi on or off and then
 * closes the result. The switch is synced to the current setting each time the screen resumes, and
 * it listens only between onResume and onPause.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.widget.CompoundButton;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.selfhelp.R;

import org.jraf.android.backport.switchwidget.Switch;

import unnamed.FixAction;
import unnamed.SettingsReader;
import unnamed.WifiAction;
import unnamed.WifiController;

public class WifiResultActivity extends TestResultDialogActivity implements CompoundButton.OnCheckedChangeListener {

	private final FixAction wifiAction = new WifiAction(this);

	private Switch wifiSwitch;

	private void removeSwitchListener() {
		wifiSwitch.setOnCheckedChangeListener(null);
	}

	private void addSwitchListener() {
		wifiSwitch.setOnCheckedChangeListener(this);
	}

	@Override
	protected FixAction[] getActions(TestResult result) {
		return new FixAction[]{wifiAction};
	}

	@Override
	protected void bindResult(TestResult result) {
		wifiSwitch = (Switch) findViewById(R.id.wifi_switch);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dd_fix_wifi;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.wifi_switch:
				WifiController.setWifiEnabled(this, isChecked);
				dismissResult();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onPause() {
		removeSwitchListener();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The checked state is set before the listener is attached, so this sync never fires
		// onCheckedChanged, toggles Wi-Fi or closes the result; it assumes bindResult has already
		// assigned wifiSwitch.
		wifiSwitch.setChecked(SettingsReader.isWifiEnabled(this));
		addSwitchListener();
	}
}
