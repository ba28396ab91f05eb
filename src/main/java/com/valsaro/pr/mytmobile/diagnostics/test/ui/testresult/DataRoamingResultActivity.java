/*
 * Shows whether data roaming is on in a dialog that always offers the roaming fix action; the
 * status text is re-read from the settings on every resume rather than when the result is bound.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.provider.Settings;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.selfhelp.R;

import unnamed.FixAction;
import unnamed.RoamingFixAction;
import unnamed.SettingsReader;

public class DataRoamingResultActivity extends TestResultDialogActivity {

    private final FixAction roamingFixAction = new RoamingFixAction(this);

    private TextView roamingStatus;

    @Override
    protected FixAction[] getActions(TestResult result) {
        return new FixAction[] {roamingFixAction};
    }

    @Override
    protected void bindResult(TestResult result) {
        // Only looks up the view; its text is filled in onResume through refreshSwitch.
        roamingStatus = (TextView) findViewById(R.id.roamingStatus);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dd_fix_roaming;
    }

    private void refreshSwitch() {
        // Defaults to disabled: if the roaming setting cannot be found, the exception is logged
        // and the text reports roaming as off.
        boolean roamingEnabled = false;
        try {
            roamingEnabled = SettingsReader.isRoamingEnabled(this);
        } catch (Settings.SettingNotFoundException e) {
            DebugLog.logExceptionWithStackTrace(e);
        }
        roamingStatus.setText(roamingEnabled ? R.string.roaming_enabled : R.string.roaming_disabled);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSwitch();
    }
}
