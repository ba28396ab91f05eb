/*
 * Shows the screen brightness with a seek bar and an auto-brightness check box, both of which
 * write straight to the system settings. onResume loads the current mode and level into the
 * widgets before attaching listeners, and onPause detaches them first, so loading values never
 * writes them back. Moving the bar writes a manual level and applies it to this window. Toggling
 * auto switches the mode, restores the saved manual level when auto is turned off, and re-reads
 * the state. Each change calls dismissResult.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.selfhelp.R;

import unnamed.SettingsReader;
import unnamed.SettingsWriter;

/**
 * Displays the current screen brightness to the user and allows to change it.
 */
public class ScreenBrightnessResultActivity extends TestResultDialogActivity
        implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    private TextView brightnessValue;
    private SeekBar brightnessSeekBar;
    private CheckBox autoBrightnessCheckBox;

    private void updateBrightnessText(int brightness, boolean auto) {
        String text;
        if (auto) {
            // In auto mode the level is not shown, only the brightness_autu_value text.
            text = getString(R.string.brightness_autu_value);
        } else {
            text = getString(R.string.screen_brightness, brightness);
        }

        brightnessValue.setText(text);
    }

    private void setAutoBrightness(boolean enabled) {
        if(enabled) {
            SettingsWriter.setBrightnessMode(this, true, 0);
        } else {
            // Falls back to the default brightness when no saved value exists, then writes manual
            // mode with that level and applies it to this window.
            int brightness = SettingsReader.getDefaultBrightness(this);
            try {
                brightness = SettingsReader.getSavedBrightness(this);
            } catch (Settings.SettingNotFoundException e) {
                DebugLog.logExceptionWithStackTrace(e);
            }
            SettingsWriter.setBrightnessMode(this, false, brightness);
            SettingsWriter.applyBrightness(this, getWindow());
        }

        // refreshBrightnessState runs while listeners are attached, so a changed progress also
        // passes through onProgressChanged; the bar is then enabled only in manual mode.
        refreshBrightnessState();
        brightnessSeekBar.setEnabled(!enabled);
    }

    private void addListeners() {
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        autoBrightnessCheckBox.setOnCheckedChangeListener(this);
    }

    private void removeListeners() {
        brightnessSeekBar.setOnSeekBarChangeListener(null);
        autoBrightnessCheckBox.setOnCheckedChangeListener(null);
    }

    private void loadBrightnessState() {
        // 100 and manual mode are used when a setting is missing. A failure on the first read
        // keeps both defaults; a failure on the second keeps the level that was already read.
        int brightness = 100;
        boolean autoBrightness = false;
        try {
            brightness = SettingsReader.getBrightness(this);
            autoBrightness = SettingsReader.isAutoBrightness(this);
        } catch (Settings.SettingNotFoundException e) {
            DebugLog.logExceptionWithStackTrace(e);
        }

        brightnessSeekBar.setEnabled(!autoBrightness);
        brightnessSeekBar.setProgress(brightness);
        autoBrightnessCheckBox.setChecked(autoBrightness);
        updateBrightnessText(brightness, autoBrightness);
    }

    private void refreshBrightnessState() {
        // Makes the same reads as loadBrightnessState but updates only the bar position and text,
        // leaving the check box and the enabled state to the caller.
        int brightness = 100;
        boolean autoBrightness = false;
        try {
            brightness = SettingsReader.getBrightness(this);
            autoBrightness = SettingsReader.isAutoBrightness(this);
        } catch (Settings.SettingNotFoundException e) {
            DebugLog.logExceptionWithStackTrace(e);
        }

        brightnessSeekBar.setProgress(brightness);
        updateBrightnessText(brightness, autoBrightness);
    }

    @Override
    protected void bindResult(TestResult result) {
        brightnessValue = (TextView) findViewById(R.id.brightnessValue);
        brightnessSeekBar = (SeekBar) findViewById(R.id.brightness_seek_bar);
        autoBrightnessCheckBox = (CheckBox) findViewById(R.id.brightness_auto);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dd_fix_screen_brightness;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.brightness_auto:
                setAutoBrightness(isChecked);
                dismissResult();
                break;
        }
    }

    @Override
    protected void onPause() {
        removeListeners();
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so any progress change, including one set from code, is
        // written, applied to the window and shown as a manual level.
        SettingsWriter.setBrightness(this, progress);
        SettingsWriter.applyBrightness(this, getWindow());
        updateBrightnessText(progress, false);
        dismissResult();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBrightnessState();
        addListeners();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
