/*
 * Reads the mobile data state each time the dialog resumes and picks one of three views for it.
 * With write access, the switch shows the state and toggling it writes the setting. When the state
 * is readable but not writable, the switch row is replaced by a status text and getActions offers
 * the mobile data fix action. When mobile data is unsupported or the setting is missing, the
 * switch row is simply hidden.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.selfhelp.R;

import org.jraf.android.backport.switchwidget.Switch;

import unnamed.FixAction;
import unnamed.MobileDataFixAction;
import unnamed.SettingsReader;
import unnamed.SettingsWriter;

/**
 * Displays the current mobile data status to the user and allows to change it
 * if the app has access to the setting.
 */
public class MobileDataResultActivity extends TestResultDialogActivity
        implements CompoundButton.OnCheckedChangeListener {

    private Switch mobileDataSwitch;

    /**
     * A missing setting hides the switch row and sets no status text.
     */
    private void refreshSwitch() {
        boolean mobileDataEnabled;
        if(SettingsReader.isMobileDataSupported(this)) {
            try {
                mobileDataEnabled = SettingsReader.isMobileDataEnabled(this);
                if(SettingsWriter.isMobileDataAccessible(this)) {
                    mobileDataSwitch.setChecked(mobileDataEnabled);
                } else {
                    hideSwitchLayout();
                    TextView statusTextView = (TextView) findViewById(R.id.mobileDataStatus);
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setText(mobileDataEnabled ? R.string.mobile_data_enabled : R.string.mobile_data_disabled);
                }
            } catch (Settings.SettingNotFoundException e) {
                DebugLog.logExceptionWithStackTrace(e);
                hideSwitchLayout();
            }
        } else {
            hideSwitchLayout();
        }
    }

    private void hideSwitchLayout() {
        View switchLayout = findViewById(R.id.mobile_data_switch_layout);
        switchLayout.setVisibility(View.GONE);
    }

    @Override
    protected FixAction[] getActions(TestResult result) {
        if(SettingsReader.isMobileDataSupported(this) &&
                !SettingsWriter.isMobileDataAccessible(this)) {
            // A new fix action is created on each call; the condition matches the read-only branch
            // of refreshSwitch.
            return new FixAction[] {new MobileDataFixAction(this)};
        }

        return super.getActions(result);
    }

    @Override
    protected void bindResult(TestResult result) {
        // Only the switch is looked up here; its state comes from refreshSwitch in onResume.
        mobileDataSwitch = (Switch) findViewById(R.id.mobile_data_switch);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dd_fix_mobile_data;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.mobile_data_switch:
                try {
                    SettingsWriter.setMobileDataEnabled(this, isChecked);
                    dismissResult();
                } catch (Exception e) {
                    DebugLog.logExceptionWithStackTrace(e);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mobileDataSwitch.setOnCheckedChangeListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSwitch();
        // The listener is attached after refreshSwitch sets the checked state, so loading the
        // value does not trigger a write.
        mobileDataSwitch.setOnCheckedChangeListener(this);
    }
}
