/*
 * Shows the battery's status, level, scale, health, voltage, temperature and technology as
 * labelled text. A receiver for ACTION_BATTERY_CHANGED is registered in onResume and removed in
 * onPause. Each broadcast replaces mBatteryDetails and rebuilds the caption.
 * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state at once
 * and the page fills in without waiting for a change.
 */
package com.valsaro.selfhelp.mydevice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Window;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.utils.BatteryUtils;
import com.valsaro.selfhelp.utils.ViewUtils;

public class BatteryDetailPage extends Activity
{

    private TextView batteryDetails;

    private BroadcastReceiver battReceiver;
    /**
     * This stays null until the first broadcast arrives, and formatBatteryDetails draws nothing
     * while it is null.
     */
    private BatteryUtils.BatteryDetails mBatteryDetails = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.detail_page);

        TextView header = (TextView) findViewById(R.id.title);
        header.setText(R.string.batterydetail_page_header);

        batteryDetails = (TextView) findViewById(R.id.caption);

        // Because onCreate runs before onResume registers the receiver, this call finds
        // mBatteryDetails null. It leaves the caption as the layout set it.
        formatBatteryDetails();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        monitorBatteryState();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        
        stopMonitoringBatteryState();
    }

    /**
     * Each entry is a label coloured secondary_text_blue, followed by a space and the value.
     */
    private void formatBatteryDetails()
    {
        if (mBatteryDetails != null)
        {
            SpannableStringBuilder sb = new SpannableStringBuilder();

            ViewUtils.appendColoredText(sb, getString(R.string.batterydetail_page_status), getResources().getColor(R.color.secondary_text_blue));
            sb.append(' ').append(mBatteryDetails.getStatusAsString()).append(" ").append(mBatteryDetails.getPluggedAsString());

            ViewUtils.appendColoredText(sb, getString(R.string.batterydetail_page_battery_level), getResources().getColor(R.color.secondary_text_blue));
            sb.append(' ').append(Integer.toString(mBatteryDetails.getBatteryLevelAsInt()));

            ViewUtils.appendColoredText(sb, getString(R.string.batterydetail_page_battery_scale), getResources().getColor(R.color.secondary_text_blue));
            sb.append(' ').append(Integer.toString(mBatteryDetails.getScaleAsInt()));

            ViewUtils.appendColoredText(sb, getString(R.string.batterydetail_page_battery_health), getResources().getColor(R.color.secondary_text_blue));
            sb.append(' ').append(mBatteryDetails.getHealthAsString());

            ViewUtils.appendColoredText(sb, getString(R.string.batterydetail_page_battery_voltage), getResources().getColor(R.color.secondary_text_blue));
            sb.append(' ').append(mBatteryDetails.getVoltageAsString());

            ViewUtils.appendColoredText(sb, getString(R.string.batterydetail_page_battery_temp), getResources().getColor(R.color.secondary_text_blue));
            sb.append(' ').append(mBatteryDetails.getTemperatureFarenheitAsString());

            ViewUtils.appendColoredText(sb, getString(R.string.batterydetail_page_battery_tech), getResources().getColor(R.color.secondary_text_blue));
            sb.append(' ').append(mBatteryDetails.getTechnology());

            batteryDetails.setText(sb);
        }
    }

    private synchronized void monitorBatteryState()
    {
        // The null check makes registration idempotent, so a second onResume without an onPause
        // does not register a second receiver.
        if (battReceiver == null)
        {
            battReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // A receiver registered without a handler runs on the main thread, so the
                    // TextView can be updated directly here.
                    mBatteryDetails = new BatteryUtils.BatteryDetails(intent);
                    formatBatteryDetails();
                }
            };
            
            IntentFilter battFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(battReceiver, battFilter);
        }
    }
    
    private synchronized void stopMonitoringBatteryState()
    {
        // Unregistering a receiver that is not registered throws. The null check avoids that, and
        // clearing the field lets the next onResume register again.
        if (battReceiver != null)
        {
            unregisterReceiver(battReceiver);
            battReceiver = null;
        }
    }
}
