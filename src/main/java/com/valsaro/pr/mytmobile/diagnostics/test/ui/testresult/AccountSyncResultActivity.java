/*
 * Result dialog for the account sync test, with one switch that shows and changes the global sync
 * setting. Turning the switch writes the new value through SettingsWriter and dismisses the
 * result. The switch is looked up in bindResult and is refreshed from SettingsReader on every
 * resume. Its change listener is attached only while the screen is resumed.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.widget.CompoundButton;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.selfhelp.R;

import org.jraf.android.backport.switchwidget.Switch;

import unnamed.AccountSyncFix;
import unnamed.FixAction;
import unnamed.SettingsReader;
import unnamed.SettingsWriter;

public class AccountSyncResultActivity extends TestResultDialogActivity implements
        CompoundButton.OnCheckedChangeListener {

    private Switch syncSwitch;

    /**
     * Offered as the only fix action, whatever the result.
     */
    private final FixAction syncAction = new AccountSyncFix(this);

    @Override
    protected void onPause() {
        // Detaching the listener keeps setChecked calls made outside the resumed state from
        // writing the setting.
        disableSwitchListener();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The switch is set from the current setting before the listener is attached, so this
        // refresh does not write the setting or dismiss the result. This needs bindResult to have
        // assigned syncSwitch first.
        syncSwitch.setChecked(SettingsReader.isSyncEnabled());
        enableSwitchListener();
    }

    @Override
    protected FixAction[] getActions(TestResult result) {
        return new FixAction[] {syncAction};
    }

    @Override
    protected void bindResult(TestResult result) {
        syncSwitch = (Switch) findViewById(R.id.account_sync_switch);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dd_fix_account_sync;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.account_sync_switch:
                SettingsWriter.setSyncEnabled(isChecked);
                // Any change the user makes counts as acting on the result.
                dismissResult();
                break;
        }
    }

    private void disableSwitchListener() {
        syncSwitch.setOnCheckedChangeListener(null);
    }

    private void enableSwitchListener() {
        syncSwitch.setOnCheckedChangeListener(this);
    }
}
