/*
 * Builds a list of shortcut rows that each open a system settings screen, plus one row that opens
 * the in-app phone detail page. onCreate inflates the quicktools layout, then calls one setup
 * method per row. Each settings row first checks through isActivityPresent whether any activity
 * can handle its intent. If none can, the row and its divider are hidden; otherwise the row gets
 * its caption and description text and a click listener that starts the same intent. The Bluetooth
 * row has extra hide conditions based on adapter availability and the device model name.
 */
package com.valsaro.selfhelp.mydevice;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.utils.BluetoothUtils;
import com.valsaro.selfhelp.utils.Utils;

import java.util.List;

public class QuickToolsTab extends MyDeviceAbstractActivity {
    /**
     * Consulted once per screen build by setupBluetoothRow; when it reports the adapter as
     * unavailable, the Bluetooth row is hidden even though the settings screen exists.
     */
    private final BluetoothUtils mBluetoothUtils = new BluetoothUtils();

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quicktools);

        // Each setup call finds its row by id in the inflated layout, so setContentView must run
        // first; the rows do not depend on each other, so their order here does not matter.
        setupWifiRow();
        setupBluetoothRow();
        setupDataRoamingRow();
        setupGPSRow();
        setupBrightnessRow();
        setupScreenTimeoutRow();
        setupPhoneInfoRow();

        // Records a page metric with the two codes as they stand, after every row has been set up.
        Metrics.addPageMetric("MAM", "QUT");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Asks the package manager, with no flags, for the activities that can handle the intent. A
     * null or empty list means nothing on this device would start, and startActivity with no
     * handler throws ActivityNotFoundException, so callers hide the row instead of offering that
     * click.
     */
    private boolean isActivityPresent(Intent test) {
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(test,0);
        return ((list != null) && (list.size() > 0));
    }

    private void setupWifiRow() {
        final View wifiRowView = findViewById(R.id.wifi);
        final View wifiDivider = findViewById(R.id.wifi_divider);
        // GONE, unlike INVISIBLE, removes the space as well, so hiding the divider together with
        // the row keeps the neighbouring rows closed up without a stray separator.
        if (!isActivityPresent(new Intent(Settings.ACTION_WIFI_SETTINGS))) {
            wifiRowView.setVisibility(View.GONE);
            wifiDivider.setVisibility(View.GONE);
        } else {
            ((TextView) wifiRowView.findViewById(R.id.caption_text)).setText(R.string.quicktools_wifi);
            ((TextView) wifiRowView.findViewById(R.id.description_text)).setText(R.string.quicktools_wifi_status);
            // The click builds a fresh intent with the same action that was just tested, so the
            // row only launches what resolved when the screen was built.
            wifiRowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(i);
                }
            });
        }
    }

    private void setupBluetoothRow() {
        final View bluetoothView = findViewById(R.id.bluetooth);
        final View bluetoothDivider = findViewById(R.id.bluetooth_divider);
        // The row is hidden in three separate cases: no Bluetooth settings activity, no available
        // adapter, or one of two listed model names. Only when all three checks pass is it filled
        // in and made clickable.
        if (!isActivityPresent(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS))) {
            bluetoothView.setVisibility(View.GONE);
            bluetoothDivider.setVisibility(View.GONE);
        } else if (!mBluetoothUtils.isAvailable()) {
            bluetoothView.setVisibility(View.GONE);
            bluetoothDivider.setVisibility(View.GONE);
        } else if ("MB501".equalsIgnoreCase(Utils.getFlatModelName()) ||
        	"BeholdII".equalsIgnoreCase(Utils.getFlatModelName())) {
        	bluetoothView.setVisibility(View.GONE);
            bluetoothDivider.setVisibility(View.GONE);
        } else {
            ((TextView) bluetoothView.findViewById(R.id.caption_text)).setText(R.string.quicktools_bluetooth);
            ((TextView) bluetoothView.findViewById(R.id.description_text)).setText(R.string.quicktools_bluetooth_status);
            bluetoothView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivity(i);
                }
            });
        }
    }

    private void setupDataRoamingRow() {
        final View roamingView = findViewById(R.id.data_roaming);
        final View roamingDivider = findViewById(R.id.data_roaming_divider);
        // Hide the row if the phone settings screen is not available.
        Intent testIntent = new Intent();
        // Targets an explicit component rather than a public settings action, so the check passes
        // only if that exact activity class is installed.
        testIntent.setAction(Intent.ACTION_MAIN);
        testIntent.setClassName("com.android.phone", "com.android.phone.Settings");
        if (!isActivityPresent(testIntent)) {
           roamingView.setVisibility(View.GONE);
            roamingDivider.setVisibility(View.GONE);
        } else {
           ((TextView) roamingView.findViewById(R.id.caption_text)).setText(R.string.quicktools_data_roaming);
            ((TextView) roamingView.findViewById(R.id.description_text)).setText(R.string.quicktools_data_roaming_status);
            roamingView.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Rebuilt the same way as testIntent above; the two
                                                    // must stay identical, or the row could be shown for
                                                    // one component and then launch another.
                                                    Intent i = new Intent();
                                                    i.setAction(Intent.ACTION_MAIN);
                                                    i.setClassName("com.android.phone", "com.android.phone.Settings");
                                                    startActivity(i);
                                                }
                                            }
          );
        }
    }

    private void setupGPSRow() {
        final View gpsView = findViewById(R.id.gps);
        final View gpsDivider = findViewById(R.id.gps_divider);
        // The GPS row tests and opens the location source settings screen.
        if (!isActivityPresent(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))) {
            gpsView.setVisibility(View.GONE);
            gpsDivider.setVisibility(View.GONE);
        } else {
            ((TextView) gpsView.findViewById(R.id.caption_text)).setText(R.string.quicktools_gps);
            ((TextView) gpsView.findViewById(R.id.description_text)).setText(R.string.quicktools_gps_status);
            gpsView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(i);
                }
            });
        }
    }

    private void setupBrightnessRow() {
        View brightnessView = findViewById(R.id.brightness);
        View brightnessDivider = findViewById(R.id.brightness_divider);
        // Brightness and screen timeout both test and open ACTION_DISPLAY_SETTINGS, so these two
        // rows are always shown or hidden together.
        if (!isActivityPresent(new Intent(Settings.ACTION_DISPLAY_SETTINGS))) {
            brightnessView.setVisibility(View.GONE);
            brightnessDivider.setVisibility(View.GONE);
        } else {
            ((TextView) brightnessView.findViewById(R.id.caption_text)).setText(R.string.quicktools_brightness);
            ((TextView) brightnessView.findViewById(R.id.description_text)).setText(R.string.quicktools_brightness_status);
            brightnessView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS);
                    startActivity(i);
                }
            });
        }
    }

    private void setupScreenTimeoutRow() {
        View screenTOView = findViewById(R.id.screen_timeout);
        View screenTODivider = findViewById(R.id.screen_timeout_divider);
        // Same display settings test as the brightness row, so on a device without it both rows
        // disappear at once.
        if (!isActivityPresent(new Intent(Settings.ACTION_DISPLAY_SETTINGS))) {
            screenTOView.setVisibility(View.GONE);
            screenTODivider.setVisibility(View.GONE);
        } else {
            ((TextView) screenTOView.findViewById(R.id.caption_text)).setText(R.string.quicktools_screen_timeout);
            ((TextView) screenTOView.findViewById(R.id.description_text)).setText(R.string.quicktools_screen_timeout_status);
            screenTOView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                    startActivity(i);
                }
            });
        }
    }

    /**
     * Unlike the other rows, this one is never hidden and has no divider lookup, because it opens
     * a page inside this app rather than a system screen.
     */
    private void setupPhoneInfoRow() {
        View phoneInfoView = findViewById(R.id.phone_info);
        ((TextView) phoneInfoView.findViewById(R.id.caption_text)).setText(R.string.quicktools_phone_info);
        ((TextView) phoneInfoView.findViewById(R.id.description_text)).setText(R.string.quicktools_phone_info_status);
        phoneInfoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // QuickToolsTab.this is needed as the Context here, because a plain this inside
                // the listener would be the anonymous OnClickListener.
                startActivity(new Intent(QuickToolsTab.this, PhoneDetailPage.class));
            }
        });
    }
}
