/*
 * A settings screen that chooses which device features a power saver mode turns off, and switches
 * that mode on or off. On each resume it loads the saved settings. If power saver is already on,
 * it builds the feature boxes from locally stored limits. Otherwise it starts a config update
 * service, and the resulting ConfigLoadedEvent fills the boxes from the returned policy. Box
 * changes are saved at once. The switch starts turning power saver on or off, and completion
 * arrives as a PowerSaverToggleEvent. Listeners and ScreenTracker are attached in onResume and
 * detached or stopped in onPause.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaro.pr.mytmobile.diagnostics.system.settings.PowerSaverSettings;
import com.valsaro.selfhelp.R;

import java.util.LinkedList;
import java.util.List;

import org.jraf.android.backport.switchwidget.Switch;

import unnamed.ConfigLoadedEvent;
import unnamed.ConfigUpdateIntentBuilder;
import unnamed.FeatureChangeRequest;
import unnamed.FeatureLimits;
import unnamed.FeatureToggled;
import unnamed.PowerSaverToggleEvent;
import unnamed.PromptPolicy;
import unnamed.ScreenTimeoutWriter;
import unnamed.ScreenTracker;
import unnamed.SettingsWriter;

public class PowerSaverActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private View doneView;
    private PowerSaverSettings settings;
    private TextView statusText;
    private Switch powerSaverSwitch;

    private CheckBox accountSyncBox;
    private CheckBox bluetoothBox;
    private CheckBox gpsBox;
    private CheckBox wifiBox;
    private CheckBox screenBrightnessBox;
    private CheckBox screenTimeoutBox;
    /**
     * All six boxes in a fixed order, used for enabling, disabling and listener attach or detach
     * whether or not a box is visible.
     */
    private CheckBox[] featureBoxes;
    /**
     * Only the boxes available under the most recent limits; it drives isAnyFeatureChecked and
     * saveFeatureStates and is rebuilt by populateFeatureBoxes.
     */
    private final List<CheckBox> enabledBoxList = new LinkedList<>();

    /**
     * Runs in onCreate before any limits are known; isFeatureAvailable later applies the same
     * location check to the GPS box.
     */
    private void hideUnsupportedFeatures() {
        if (!SettingsWriter.isLocationSupported(this)) {
            gpsBox.setVisibility(View.GONE);
        }
    }

    /**
     * An unavailable box is hidden and returned from early, with no text, check state or listener,
     * so it never enters enabledBoxList; for example, limits that block Bluetooth leave
     * bluetoothBox gone and absent from the list.
     */
    private void setupFeatureBox(PowerSaverSettings.Feature feature, CheckBox box, String text, FeatureLimits limits) {
        final boolean isAvailable = isFeatureAvailable(this, feature, limits);

        box.setVisibility(isAvailable ? View.VISIBLE : View.GONE);
        if (isAvailable) {
            enabledBoxList.add(box);
        } else {
            return;
        }

        box.setText(text);
        box.setChecked(settings.isFeatureEnabled(feature));
        box.setOnCheckedChangeListener(this);
    }

    /**
     * The whole settings object is written on every toggle; afterwards the switch stays usable
     * only while at least one available box is checked, so unchecking the last one disables it.
     */
    private void setFeatureEnabled(PowerSaverSettings.Feature feature, boolean isEnabled) {
        settings.setFeatureEnabled(feature, isEnabled);
        ScreenTimeoutWriter.saveSettings(this, settings);
        powerSaverSwitch.setEnabled(isAnyFeatureChecked());
    }

    private void populateFeatureBoxes(FeatureLimits limits) {
        // Cleared first because both onResume and onConfigLoaded call this, and each available box
        // would otherwise be added again.
        enabledBoxList.clear();
        setupFeatureBox(PowerSaverSettings.Feature.ACCOUNT_SYNC, accountSyncBox, getString(R.string.turn_off_account_sync), limits);
        setupFeatureBox(PowerSaverSettings.Feature.BLUETOOTH, bluetoothBox, getString(R.string.turn_off_bluetooth), limits);
        setupFeatureBox(PowerSaverSettings.Feature.GPS, gpsBox, getString(R.string.turn_off_gps), limits);
        setupFeatureBox(PowerSaverSettings.Feature.WIFI, wifiBox, getString(R.string.turn_off_wi_fi), limits);
        // The brightness and timeout values from the limits are formatted into these two labels.
        setupFeatureBox(PowerSaverSettings.Feature.SCREEN_BRIGHTNESS, screenBrightnessBox, getString(R.string.set_screen_brightness, limits.getScreenBrightness()), limits);
        setupFeatureBox(PowerSaverSettings.Feature.SCREEN_TIMEOUT, screenTimeoutBox, getString(R.string.set_screen_timeout_to, limits.getScreenTimeout()), limits);
    }

    private void setBoxesEnabled(boolean enabled) {
        for (CheckBox box : featureBoxes) {
            box.setEnabled(enabled);
        }
    }

    /**
     * Brightness and timeout have no case and fall through to true, so they are always available;
     * GPS needs both an unblocked limit and location support on the device.
     */
    public static boolean isFeatureAvailable(Context context, PowerSaverSettings.Feature feature, FeatureLimits limits) {
        switch (feature) {
            case ACCOUNT_SYNC:
                return !limits.isAccountSyncBlocked();
            case BLUETOOTH:
                return !limits.isBluetoothBlocked();
            case GPS:
                return !limits.isGpsBlocked() && SettingsWriter.isLocationSupported(context);
            case WIFI:
                return !limits.isWifiBlocked();
        }

        return true;
    }

    /**
     * Sets all six boxes from settings, hidden ones included, then attaches the listener to every
     * box, including those setupFeatureBox skipped, since onPause removed them all.
     */
    private void restoreCheckStates() {
        accountSyncBox.setChecked(settings.isFeatureEnabled(PowerSaverSettings.Feature.ACCOUNT_SYNC));
        bluetoothBox.setChecked(settings.isFeatureEnabled(PowerSaverSettings.Feature.BLUETOOTH));
        gpsBox.setChecked(settings.isFeatureEnabled(PowerSaverSettings.Feature.GPS));
        wifiBox.setChecked(settings.isFeatureEnabled(PowerSaverSettings.Feature.WIFI));
        screenBrightnessBox.setChecked(settings.isFeatureEnabled(PowerSaverSettings.Feature.SCREEN_BRIGHTNESS));
        screenTimeoutBox.setChecked(settings.isFeatureEnabled(PowerSaverSettings.Feature.SCREEN_TIMEOUT));

        for (CheckBox box : featureBoxes) {
            box.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Boxes stay disabled while the service runs; onConfigLoaded re-enables them only if power
     * saver is off.
     */
    private void startConfigUpdate() {
        statusText.setText(R.string.power_saver_updating_config);
        setBoxesEnabled(false);

        startService(new ConfigUpdateIntentBuilder(this).build());
    }

    /**
     * Only available boxes count, so a hidden box that is checked in settings does not enable the
     * switch.
     */
    private boolean isAnyFeatureChecked() {
        for (CheckBox box : enabledBoxList) {
            if (box.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps each available box back to its feature by reference and sends its current check state;
     * hidden boxes send nothing.
     */
    private void saveFeatureStates() {
        for (CheckBox box : enabledBoxList) {
            PowerSaverSettings.Feature feature = null;

            if (box == wifiBox) {
                feature = PowerSaverSettings.Feature.WIFI;
            } else if (box == accountSyncBox) {
                feature = PowerSaverSettings.Feature.ACCOUNT_SYNC;
            } else if (box == bluetoothBox) {
                feature = PowerSaverSettings.Feature.BLUETOOTH;
            } else if (box == gpsBox) {
                feature = PowerSaverSettings.Feature.GPS;
            } else if (box == screenBrightnessBox) {
                feature = PowerSaverSettings.Feature.SCREEN_BRIGHTNESS;
            } else if (box == screenTimeoutBox) {
                feature = PowerSaverSettings.Feature.SCREEN_TIMEOUT;
            }

            if (feature != null) {
                new FeatureChangeRequest(feature, box.isChecked()).send();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Dispatches by view id, so these cases must match the ids looked up in onCreate.
        switch (compoundButton.getId()) {
            case R.id.accountSyncCheckbox:
                setFeatureEnabled(PowerSaverSettings.Feature.ACCOUNT_SYNC, isChecked);
                break;
            case R.id.bluetoothCheckbox:
                setFeatureEnabled(PowerSaverSettings.Feature.BLUETOOTH, isChecked);
                break;
            case R.id.gpsCheckbox:
                setFeatureEnabled(PowerSaverSettings.Feature.GPS, isChecked);
                break;
            case R.id.wifiCheckbox:
                setFeatureEnabled(PowerSaverSettings.Feature.WIFI, isChecked);
                break;
            case R.id.screenBrightnessCheckbox:
                setFeatureEnabled(PowerSaverSettings.Feature.SCREEN_BRIGHTNESS, isChecked);
                break;
            case R.id.screenTimeoutCheckbox:
                setFeatureEnabled(PowerSaverSettings.Feature.SCREEN_TIMEOUT, isChecked);
                break;

            case R.id.powerSaverSwitch:
                // The switch, done button and boxes stay disabled until onPowerSaverToggleEvent
                // reports the result.
                powerSaverSwitch.setEnabled(false);

                doneView.setEnabled(false);
                setBoxesEnabled(false);

                if (isChecked) {
                    // Feature requests go out only when turning on, and before enablePowerSaver
                    // starts.
                    saveFeatureStates();

                    statusText.setText(R.string.power_saver_turning_on);
                    ScreenTimeoutWriter.enablePowerSaver(this);
                } else {
                    statusText.setText(R.string.power_saver_turning_off);
                    ScreenTimeoutWriter.disablePowerSaver(this);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.optionDone:
                finish();
                break;
        }
    }

    /**
     * Null policy leads to one toast and finish, a disabled policy to another toast and finish;
     * only an enabled policy fills the boxes. Boxes are re-enabled only while power saver is off.
     */
    @FeatureToggled
    public void onConfigLoaded(ConfigLoadedEvent event) {
        if (!ScreenTimeoutWriter.isPowerSaverOn(this)) {
            statusText.setText(R.string.power_saver_turn_on);
            setBoxesEnabled(true);
        }

        PromptPolicy policy = event.getPolicy();

        if (policy == null) {
            Toast.makeText(this, R.string.cant_load_configuration, Toast.LENGTH_SHORT).show();
            finish();
        } else if (policy.isEnabled()) {
            populateFeatureBoxes(policy.getLimits());
            powerSaverSwitch.setEnabled(isAnyFeatureChecked());
        }

        if (policy != null && !policy.isEnabled()) {
            Toast.makeText(this, R.string.feature_disabled, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, as Android requires window features to be requested
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dd_power_saver);

        doneView = findViewById(R.id.optionDone);
        doneView.setOnClickListener(this);

        powerSaverSwitch = (Switch) findViewById(R.id.powerSaverSwitch);

        accountSyncBox = (CheckBox) findViewById(R.id.accountSyncCheckbox);
        bluetoothBox = (CheckBox) findViewById(R.id.bluetoothCheckbox);
        gpsBox = (CheckBox) findViewById(R.id.gpsCheckbox);
        wifiBox = (CheckBox) findViewById(R.id.wifiCheckbox);
        screenBrightnessBox = (CheckBox) findViewById(R.id.screenBrightnessCheckbox);
        screenTimeoutBox = (CheckBox) findViewById(R.id.screenTimeoutCheckbox);
        featureBoxes = new CheckBox[] {accountSyncBox, bluetoothBox, gpsBox, wifiBox, screenBrightnessBox, screenTimeoutBox};

        statusText = (TextView) findViewById(R.id.status);

        hideUnsupportedFeatures();
    }

    @Override
    protected void onPause() {
        // Listeners are detached so the programmatic setChecked calls in onResume cannot save
        // settings or toggle power saver.
        ScreenTracker.stop(this);
        powerSaverSwitch.setOnCheckedChangeListener(null);

        for (CheckBox box : featureBoxes) {
            box.setOnCheckedChangeListener(null);
        }
        super.onPause();
    }

    @FeatureToggled
    public void onPowerSaverToggleEvent(PowerSaverToggleEvent event) {
        // The status shows the next action: "turn off" while on, "turn on" while off.
        statusText.setText(event.isOn() ? R.string.power_saver_turn_off : R.string.power_saver_turn_on);

        doneView.setEnabled(true);
        SettingsWriter.applyWindowSettings(this, getWindow());

        // When on, boxes stay disabled from the toggle; when off, a fresh config update re-enables
        // them through onConfigLoaded.
        if (event.isOn()) {
            powerSaverSwitch.setEnabled(isAnyFeatureChecked());
        } else {
            powerSaverSwitch.setEnabled(false);
            startConfigUpdate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        settings = ScreenTimeoutWriter.loadSettings(this);

        // Kept disabled until the available features are known.
        powerSaverSwitch.setEnabled(false);
        boolean powerSaverOn = ScreenTimeoutWriter.isPowerSaverOn(this);

        setBoxesEnabled(!powerSaverOn);
        // Checked before the listener is attached, so restoring the state does not start a toggle.
        powerSaverSwitch.setChecked(powerSaverOn);
        powerSaverSwitch.setOnCheckedChangeListener(this);
        doneView.setEnabled(true);
        ScreenTracker.start(this);

        // When on, the limits stored locally are used with no service call; when off, fresh config
        // is fetched.
        if (ScreenTimeoutWriter.isPowerSaverOn(this)) {
            statusText.setText(R.string.power_saver_turn_off);

            populateFeatureBoxes(ScreenTimeoutWriter.loadFeatureLimits(this));
            powerSaverSwitch.setEnabled(isAnyFeatureChecked());
        } else {
            startConfigUpdate();
        }

        // Runs last, so every box ends up with a listener.
        restoreCheckStates();
    }
}
