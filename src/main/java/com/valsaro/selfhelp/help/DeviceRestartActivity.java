/*
 * Shows when the device last booted and whether it has run longer than the suggested reboot period
 * stored in MyAccountPersistence. Uptime from the elapsed-realtime clock is subtracted from the
 * wall clock to get the boot time. The same uptime is compared with the stored period to choose
 * between overdue advice, with an alert icon and an hour count, and the plain explanation
 * paragraph. The settings button opens AlertSettingsActivity.
 */
package com.valsaro.selfhelp.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.myaccount.AlertSettingsActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceRestartActivity extends Activity implements View.OnClickListener
{

    private View mShowSettingsButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.device_restart);

        long timeSinceLastReboot = SystemClock.elapsedRealtime();

        // Boot time is wall-clock now minus uptime; for example, now 10:00 with 3 hours of uptime
        // gives 07:00.
        long bootTimeMillis = System.currentTimeMillis() - timeSinceLastReboot;

        SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy hh:mmaa z");

        TextView lastRestartTime = (TextView) findViewById(R.id.ats_last_restart_time);

        lastRestartTime.setText(formatter.format(new Date(bootTimeMillis)));

        View alertIcon = findViewById(R.id.alert_icon);

        TextView exceededTimeTextView = (TextView) findViewById(R.id.ats_restart_exceed_time);

        TextView explanationParagraph = (TextView) findViewById(R.id.explanation_paragraph);

        mShowSettingsButton = findViewById(R.id.change_alert_setting_button);

        mShowSettingsButton.setOnClickListener(this);

        long suggestedRebootBetweenReboots = MyAccountPersistence.getSuggestedRebootPeriod();

        // Both values are in milliseconds, because uptime comes from elapsedRealtime.
        if (timeSinceLastReboot > suggestedRebootBetweenReboots)
        {
            // Counts whole hours past the limit, truncating any partial hour: with a 72-hour
            // period and 75.5 hours of uptime this gives 3.
            long hoursPastReboot = (timeSinceLastReboot -
                    suggestedRebootBetweenReboots) / (60 * 60 * 1000);

            // Uptime past the limit by less than an hour truncates to 0, so the message always
            // shows at least 1 hour.
            if (hoursPastReboot < 1) // just in case
                hoursPastReboot = 1;

            alertIcon.setVisibility(View.VISIBLE);
            exceededTimeTextView.setVisibility(View.VISIBLE);
            exceededTimeTextView.setText(Html.fromHtml(
                    String.format(
                    getString(R.string.ats_restart_advice),
                    hoursPastReboot)));

            explanationParagraph.setText(R.string.ats_restart_advice_paragraph_1);
        }
        else
        {
            // INVISIBLE keeps the icon's space in the layout, while GONE removes the exceeded-time
            // text entirely.
            alertIcon.setVisibility(View.INVISIBLE);
            exceededTimeTextView.setVisibility(View.GONE);
            explanationParagraph.setText(R.string.ats_restart_advice_paragraph_2);
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view == mShowSettingsButton)
        {
            Intent intent = new Intent(this, AlertSettingsActivity.class);
            // CLEAR_TOP closes any activities above AlertSettingsActivity if it is already in the
            // task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
