/*
 * Shows three usage bars: internal system storage, the external SD card and the battery level.
 * Filesystem sizes are read by the LoadInitialData AsyncTask off the UI thread and written to the
 * bars in onPostExecute. Battery data arrives through a receiver for ACTION_BATTERY_CHANGED that
 * is registered in onResume and removed in onPause. The receiver keeps the latest snapshot in
 * mBatteryDetails, which refreshBatteryDisplay draws. The storage and battery bars are clickable,
 * and onClick tells them apart by the numeric ids that setClickable assigns, opening the matching
 * detail page.
 */
package com.valsaro.selfhelp.mydevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.utils.BatteryUtils;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.view.control.ComprehensiveBarView;

import java.io.File;

public class StorageBatteryTab extends MyDeviceAbstractActivity implements OnClickListener {

    /**
     * Result codes stored in LoadInitialData.sdCardState. updateSDMemoryStatus shows the filled
     * bar for 0 and the card-removed message for 1. Any other value, including the task's initial
     * -1, gets the not-available message.
     */
    private static final int SDCARD_STATE_ILLEGAL_ARGUMENT = 1;
    private static final int SDCARD_STATE_NOTMOUNTED = 2;

    private static final int SDCARD_STATE_OK = 0;
    /**
     * Assigned as view ids by setClickable so that onClick can tell the two bars apart; they only
     * need to differ from each other.
     */
    private static final int STORAGE = 1;
    private static final int BATTERY = 2;

    private LinearLayout systemBarView;
    private ComprehensiveBarView systemCompBarView;
    private LinearLayout storageBarView;
    private ComprehensiveBarView storageCompBarView;
    private LinearLayout batteryBarView;
    private ComprehensiveBarView batteryCompBarView;
    /**
     * Non-null exactly while a battery receiver is registered; monitorBatteryState and
     * stopMonitoringBatteryState use it as the registration flag.
     */
    private BroadcastReceiver battReceiver;
    /**
     * Latest battery snapshot built from a broadcast intent. It is null until the first broadcast
     * arrives, and refreshBatteryDisplay draws nothing while it is null.
     */
    private BatteryUtils.BatteryDetails mBatteryDetails = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storage_battery);

        // The system bar gets no click handling, so its arrow is swapped for an empty placeholder
        // that keeps the row the same width as the clickable rows.
        systemBarView = (LinearLayout) findViewById(R.id.system_barview);
        systemCompBarView = (ComprehensiveBarView) systemBarView.findViewById(R.id.comprehensive_battery);
        // No need to show the "arrow"
        systemBarView.findViewById(R.id.arrow).setVisibility(View.GONE);
        // Show the empty arrow for correct size.
        systemBarView.findViewById(R.id.empty_arrow).setVisibility(View.VISIBLE);

        storageBarView = (LinearLayout) findViewById(R.id.sdcard_barview);
        // The SD card and battery bars are wired to this activity's onClick, keyed by the
        // constants STORAGE and BATTERY.
        setClickable(storageBarView, STORAGE);
        storageCompBarView = (ComprehensiveBarView) storageBarView.findViewById(R.id.comprehensive_battery);

        batteryBarView = (LinearLayout) findViewById(R.id.battery_barview);
        setClickable(batteryBarView, BATTERY);
        ((TextView) batteryBarView.findViewById(R.id.usage_title)).setText(R.string.storagebattery_batterylevel);
        batteryCompBarView = (ComprehensiveBarView) batteryBarView.findViewById(R.id.comprehensive_battery);
        // Only the battery bar colours a low level red; the storage bars keep the default.
        batteryCompBarView.setLowIsRed(true);
        
        refreshBatteryDisplay(); // Try to get battery info at least the 1st time
        // Statting filesystems is done on a worker thread, and the system and SD bars stay
        // unfilled until the task posts its results.
        new LoadInitialData().execute(null, null, null);

        //Binding Metrics
        Metrics.addPageMetric("MAM", "BAT");
    }

    /**
     * Replaces the view's layout id with the given constant. Lookups of the bar's children still
     * work because they search inside the view itself, and onClick later reads this new id.
     */
    private void setClickable(View view, int id) {
        view.setId(id);
        view.setClickable(true);
        view.setFocusable(true);
        view.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Battery monitoring follows the visible lifetime: it starts on every resume and stops on
        // every pause, so no broadcasts are handled while the screen is hidden.
        monitorBatteryState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopMonitoringBatteryState();
    }

    @Override
    public void onClick(View view) {
        // Any id other than STORAGE opens the battery detail page, so any further view wired to
        // this listener would land there too.
        if (view.getId() == STORAGE) {
            startActivity(new Intent(this, StorageDetailPage.class));
        } else {
            startActivity(new Intent(this, BatteryDetailPage.class));
        }
    }

    /**
     * The header shows the label plus the total, formatted by Utils.formatLargeSize. The bar
     * receives the used and available amounts with their captions, and its fill level comes from
     * used out of total.
     */
    private void updateSystemMemoryStatus(long used, long available, long total) {
        TextView header = (TextView) systemBarView.findViewById(R.id.usage_title);
        header.setText(getText(R.string.diag_mem_system) + " " + Utils.formatLargeSize(total));
        String stringUsed = getString(R.string.storagelist_item_bar_used);
        String stringAvailable = getString(R.string.storagelist_item_bar_available);
        systemCompBarView.setBatteryPercentage(used, available, total, stringUsed, stringAvailable);
        systemCompBarView.setPercentageLevel(used, total);
    }

    private void updateSDMemoryStatus(int sdCardState, boolean readOnly, long used, long available, long total) {
        TextView header = (TextView) storageBarView.findViewById(R.id.usage_title);
        if (sdCardState == SDCARD_STATE_OK) {
            // A read-only card gets an extra label between the name and the size, but its bar is
            // drawn the same as for a writable card.
            header.setText(getString(R.string.diag_mem_sdcard) + (readOnly ? getString(R.string.diag_mem_readonly) : "") + " " + Utils.formatLargeSize(total));
            String usedStringLabel = getString(R.string.storageitem_used);
            String availableStringLabel = getString(R.string.storageitem_available);
            storageCompBarView.setBatteryPercentage(used, available, total, usedStringLabel, availableStringLabel);
            storageCompBarView.setPercentageLevel(used, total);
        } else if (sdCardState == SDCARD_STATE_ILLEGAL_ARGUMENT) {
            // StatFs rejected the path, so the bar is hidden and a card-removed message is shown
            // in its place.
            header.setText(R.string.diag_mem_sdcard);
            storageCompBarView.setBarViewVisibility(false);
            storageCompBarView.setErrorMessage(getString(R.string.diag_mem_sdcardremoved));
        } else {
            // Covers not mounted and every other non-OK code; the bar is hidden and a
            // not-available message is shown.
            header.setText(R.string.diag_mem_sdcard);
            storageCompBarView.setBarViewVisibility(false);
            storageCompBarView.setErrorMessage(getString(R.string.diag_mem_sdcardnotavailable));
        }
    }

    private void refreshBatteryDisplay() {
        if (mBatteryDetails != null) {
            String status = "";
            // Only the full and charging statuses get a text. Every other status leaves the string
            // empty, so the bar shows just the level.
            switch (mBatteryDetails.getStatusAsInt()) {
                case BatteryManager.BATTERY_STATUS_FULL:
                    status = getString(R.string.batterydetail_page_fullycharged);
                    break;
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    status = getString(R.string.batterydetail_page_charging);
                    break;
            }
            
            // Level and scale are passed together so the bar can form the fraction; for example,
            // level 45 on scale 100 fills 45 percent.
            batteryCompBarView.setPercentageLevel(mBatteryDetails.getBatteryLevelAsInt(), mBatteryDetails.getScaleAsInt());
            batteryCompBarView.setBatteryUsageTextView(mBatteryDetails.getBatteryLevelAsInt(), mBatteryDetails.getScaleAsInt(), status);
        }
    }
  
    /**
     * synchronized together with the null check means repeated calls register at most one
     * receiver.
     */
    public synchronized void monitorBatteryState() {
		if (battReceiver == null) {
			battReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent i) {
					mBatteryDetails = new BatteryUtils.BatteryDetails(i);
					refreshBatteryDisplay();
				}
			};
			final IntentFilter battFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
			// battery state to onReceive straight away, which fills the bar on each resume without
			// waiting for a change.
			registerReceiver(battReceiver, battFilter);
		}
	}

	public synchronized void stopMonitoringBatteryState() {
		if (battReceiver != null) {
			// Cleared after unregistering so the next onResume registers a fresh receiver instead
			// of skipping registration.
			unregisterReceiver(battReceiver);
			battReceiver = null;
		}
	}

    /**
     * Its fields are written in doInBackground on a worker thread and read in onPostExecute on the
     * UI thread; AsyncTask runs these two steps in that order.
     */
    private class LoadInitialData extends AsyncTask<Void, Void, Void> {
        int sdCardState = -1;
        long sysTotal, sysUsed, sysAvailable;
        long sdTotal, sdUsed, sdAvailable;
        boolean sdReadOnly;

        private void calcSystemMemory() {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            long availableBlocks = stat.getAvailableBlocks();

            // Sizes are block counts times block size; for example, 1000 blocks of 4096 bytes with
            // 250 available give a total of 4096000, used 3072000 and available 1024000.
            sysTotal = totalBlocks * blockSize;
            sysUsed = (totalBlocks - availableBlocks) * blockSize;
            sysAvailable = availableBlocks * blockSize;
        }

        private void calcSDCardMemory() {
            String shared = Environment.getExternalStorageState();
            // A read-only mount still has readable sizes, so it is measured like a normal mount
            // and only flagged.
            sdReadOnly = shared.equals(android.os.Environment.MEDIA_MOUNTED_READ_ONLY);
        	
            if (shared.equals(android.os.Environment.MEDIA_MOUNTED) || sdReadOnly) {
                try {
                    File path = Environment.getExternalStorageDirectory();
                    // StatFs is created inside the try because its constructor throws
                    // IllegalArgumentException for a path it cannot stat, which is then reported
                    // as a removed card.
                    StatFs stat = new StatFs(path.getPath());
                    long blockSize = stat.getBlockSize();
                    long totalBlocks = stat.getBlockCount();
                    long availableBlocks = stat.getAvailableBlocks();

                    sdTotal = totalBlocks * blockSize;
                    sdUsed = (totalBlocks - availableBlocks) * blockSize;
                    sdAvailable = availableBlocks * blockSize;
                    sdCardState = SDCARD_STATE_OK;
                } catch (IllegalArgumentException e) {
                    sdCardState = SDCARD_STATE_ILLEGAL_ARGUMENT;
                }
            } else {
                // For any other media state the SD sizes are left at 0 and only this code is
                // reported.
                sdCardState = SDCARD_STATE_NOTMOUNTED;
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            calcSystemMemory();
            calcSDCardMemory();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // System figures are always shown, while the SD sizes are only used when sdCardState
            // is OK.
            updateSystemMemoryStatus(sysUsed, sysAvailable, sysTotal);
            updateSDMemoryStatus(sdCardState, sdReadOnly, sdUsed, sdAvailable, sdTotal);
        }
    }
}
