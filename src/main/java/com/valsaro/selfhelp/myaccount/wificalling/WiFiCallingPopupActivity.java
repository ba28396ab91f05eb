/*
 * Shows the notice posted by WiFiCallingCheck. It cancels that notification and reads the
 * wrong-SIM and address-update flags. If neither flag holds, it closes at once. Otherwise it
 * builds one of three messages and offers up to three buttons, then stores a next-check timestamp
 * five days ahead. "Remind me later" just closes the popup. "Don't show again" sets the ignore
 * flag, which makes WiFiCallingCheck.check skip every later check.
 */
package com.valsaro.selfhelp.myaccount.wificalling;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.metrics.Metrics;

public class WiFiCallingPopupActivity extends Activity implements View.OnClickListener
{
    
    private boolean mIsSimCardNotice = false;
    private boolean mIsAddressNotice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // The notification is cancelled before the flags are read, so it is cleared even when the
        // activity finishes straight away.
        turnOffNotification();

        if (MyAccountPersistence.isGBAWrongSim())
        {
            mIsSimCardNotice = true;
        }

        if (MyAccountPersistence.getRequiresE911AddressUpdate() == 1)
        {
            mIsAddressNotice = true;
        }

        // This case happens when the flags changed after the notification was posted.
        if (!mIsSimCardNotice && !mIsAddressNotice)
        {
                finish();
        }
        else
        {
            setContentView(R.layout.popup_dialog);
            
            TextView tv = (TextView) findViewById(R.id.message);
            SpannableStringBuilder ssb = new SpannableStringBuilder();

            TextView header = (TextView) findViewById(R.id.headerId);
            header.setText(R.string.wificalling_popup_title);

            // With both notices, the SIM text comes before the address text under a combined
            // title. Otherwise only the matching single text is shown. Each variant records its
            // own metrics page name.
            if (mIsAddressNotice && mIsSimCardNotice)
            {
                Metrics.addPageMetric("E911_SIM_ADDRESS_ALERT");
                // Only the titles pass through Html.fromHtml, so they may carry markup. The bodies
                // are appended as plain text, separated by blank lines.
                ssb.append(Html.fromHtml(getString(R.string.wificalling_sim_addr_message_title)));
                ssb.append("\n\n");
                ssb.append(getString(R.string.wificalling_message_sim));
                ssb.append("\n\n");
                ssb.append(getString(R.string.wificalling_message_address));
            }
            else
            {
                if (mIsAddressNotice)
                {
                    Metrics.addPageMetric("E911_ADDRESS_NEEDED_ALERT");
                    ssb.append(Html.fromHtml(getString(R.string.e911_message_title)));
                    ssb.append("\n\n");
                    ssb.append(getString(R.string.wificalling_message_address));
                }
                else
                {
                    Metrics.addPageMetric("E911_WRONG_SIM_ALERT");
                    ssb.append(Html.fromHtml(getString(R.string.wificalling_message_title)));
                    ssb.append("\n\n");
                    ssb.append(getString(R.string.wificalling_message_sim));
                }
            }
            tv.setText(ssb);

            Button button1 = (Button) findViewById(R.id.button1);
            Button button2 = (Button) findViewById(R.id.button2);
            Button button3 = (Button) findViewById(R.id.button3);
            button1.setOnClickListener(this);
            button2.setOnClickListener(this);
            button3.setOnClickListener(this);
            
            button1.setText(R.string.wificalling_911setup);
            button2.setText(R.string.remind_me_later);
            button3.setText(R.string.dont_show_again);
            // The E911 setup button appears only with the address notice. GONE also removes its
            // space from the layout.
            button1.setVisibility(mIsAddressNotice ? View.VISIBLE : View.GONE);
            
            // Store timestamp so that we don't repeat this notice too often
            MyAccountPersistence.setNextWiFiCallingCheckTimestamp(System.currentTimeMillis() + 5 * 24 * 3600000L);
        }
    }
    
    @Override
    public void onClick(View v)
    {
        // Views other than the three buttons fall through to the default case and are ignored.
        switch (v.getId())
        {
            case R.id.button1: onButtonPressed_911Setup(); break;
            case R.id.button2: onButtonPressed_RemindMeLater(); break;
            case R.id.button3: onButtonPressed_DontShowAgain(); break;
            default: break;
        }
    }

    private void onButtonPressed_911Setup()
    {
        Intent intent = new Intent(this, E911AddressEditActivity.class);
        startActivity(intent);
        finish();
    }

    private void onButtonPressed_RemindMeLater()
    {
        finish();
    }

    private void onButtonPressed_DontShowAgain()
    {
        // Nothing in this activity clears this flag, so WiFiCallingCheck stays idle after it is
        // set.
        MyAccountPersistence.setWifiCallingNotificationIgnore(true);
        finish();
    }
    
    private void turnOffNotification()
    {
        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mgr != null)
        {
            // This id must match the one WiFiCallingCheck.createNotification posts with.
            mgr.cancel(400012);
        }
    }
    
}
