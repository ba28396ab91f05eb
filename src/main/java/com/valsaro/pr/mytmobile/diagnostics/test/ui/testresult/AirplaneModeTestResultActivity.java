/*
 * Result dialog for the airplane-mode test. Where SettingsWriter reports that airplane mode can be
 * toggled, it shows a switch bound to the current mode. Otherwise it hides the switch, shows
 * instructions for changing the mode by hand, and dismisses the result at once. Flipping the
 * switch sets airplane mode and dismisses the result.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.view.View;
import android.widget.CompoundButton;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.selfhelp.R;

import org.jraf.android.backport.switchwidget.Switch;

import unnamed.SettingsReader;
import unnamed.SettingsWriter;

public class AirplaneModeTestResultActivity extends TestResultDialogActivity implements
        CompoundButton.OnCheckedChangeListener {

    private Switch airplaneModeSwitch;

    @Override
    protected void bindResult(TestResult result) {
        airplaneModeSwitch = (Switch) findViewById(R.id.airplane_mode_switch);

        final boolean canToggleAirplaneMode = SettingsWriter.canToggleAirplaneMode();

        findViewById(R.id.airplane_mode_how_to_toggle).setVisibility(
                canToggleAirplaneMode ? View.GONE : View.VISIBLE);

        findViewById(R.id.airplane_mode_switch_layout).setVisibility(
                canToggleAirplaneMode ? View.VISIBLE : View.GONE);

        // When the switch cannot be offered, the result is dismissed straight away, since the user
        // can only act on it outside the app.
        if (!canToggleAirplaneMode) {
            dismissResult();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dd_fix_airplane_mode;
    }

    @Override
    protected void onPause() {
        // onResume re-attaches the listener after syncing the switch, so the listener has to be
        // removed here to keep that sync from calling onCheckedChanged.
        airplaneModeSwitch.setOnCheckedChangeListener(null);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reads the real mode each time, so changes made in system settings while away show up.
        airplaneModeSwitch.setChecked(SettingsReader.isAirplaneModeOn(this));
        airplaneModeSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The id is not checked because this is the only view that registers this listener.
        SettingsWriter.setAirplaneMode(this, isChecked);
        dismissResult();
    }
}
