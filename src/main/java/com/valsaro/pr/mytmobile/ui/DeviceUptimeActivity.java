/*
 * Shows when the device last restarted, plus a "get more details" widget and an alert banner. The
 * restart time is worked out once in onCreate as the current wall-clock time minus the time since
 * boot. onResume re-checks FeatureAlertManager to show or hide the banner, then registers this
 * activity as a FeatureObserver; onPause unregisters it. Each feature change posts a
 * RefreshRunnable to the UI thread. An Analytics session starts in onStart and ends in onStop.
 */
package com.valsaro.pr.mytmobile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.R;

import java.util.Date;

import unnamed.ActivityHelper;
import unnamed.Analytics;
import unnamed.DateFormatter;
import unnamed.DetailsClickListener;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.FeatureAlertManager;
import unnamed.FeatureChange;
import unnamed.FeatureObserver;
import unnamed.RefreshRunnable;
import unnamed.Wildcard;

/**
 * This class implements the main activity for Device Uptime feature.
 */
public class DeviceUptimeActivity extends Activity implements FeatureObserver
{
    @Override
    public void onFeatureChange(final FeatureChange change)
    {
        // runOnUiThread runs the refresh on the main thread whichever thread delivers the change.
        // If the caller is already on the main thread, it runs at once.
        this.runOnUiThread(new RefreshRunnable(this));
    }

    // Activity callbacks and overrides

    /*
    (non-Javadoc)
    @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle icicle)
    {
        super.onCreate(icicle);

        setContentView(R.layout.device_uptime);

        this.setupLayout();
    }

    /*
    (non-Javadoc)
    @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause()
    {
        // This undoes the register call in onResume, so the activity stays registered only between
        // resume and pause.
        FeatureAlertManager.getInstance().unregister(this);

        super.onPause();
    }

    /*
    (non-Javadoc)
    @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        Analytics.init();

        final boolean isAlertActive = FeatureAlertManager.getInstance().isAlertActive();

        // The banner is re-evaluated on every resume, so it reflects the alert state at that
        // moment. GONE also frees the banner's layout space.
        this.findViewById(R.id.alert_layout).setVisibility(
            isAlertActive ? View.VISIBLE : View.GONE);

        FeatureAlertManager.getInstance().register(this);
    }

    /*
    (non-Javadoc)
    @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        Analytics.startSession(this);
    }

    /*
    (non-Javadoc)
    @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        Analytics.endSession(this);
    }

    /**
     * Sets up the main aspects of the UI.
     */
    private void setupLayout()
    {
        // Any failure here is logged and swallowed, so the screen keeps whatever was set before
        // the failing step.
        try
        {
            final TextView timeText = (TextView)this.findViewById(R.id.last_restart_time_txt);

            final String pattern = "MMMM dd 'at' h:mm a";

            // Subtracting elapsedRealtime, the milliseconds since boot, from the current time
            // gives the boot instant. For example, with 3,600,000 ms since boot the text shows the
            // time one hour ago. The pattern uses SimpleDateFormat letters: full month name,
            // two-digit day, a literal "at", then 12-hour time with an AM/PM marker.
            timeText.setText(this.getString(R.string.last_restart_time) + "\n"
                + DateFormatter.format(new Date(System.currentTimeMillis() - SystemClock.elapsedRealtime()), pattern));

            final DetailsClickListener detailsCl = new DetailsClickListener(this);

            final Wildcard pluginView =
                new Wildcard(null, this.getString(R.string.get_more_details), detailsCl, Wildcard.DEFAULT_TYPE,
                    "Device Uptime: Get More Details is clicked", 1);

            final LinearLayout widgetContainer = (LinearLayout)this.findViewById(R.id.plugin_container);

            // The widget is inflated against the activity's root view and appended to the plugin
            // container.
            widgetContainer.addView(pluginView.inflate(ActivityHelper.getRootView(this), Wildcard.DEFAULT_LAYOUT));
        }
        catch (final Exception e)
        {
            DebugLog.log(e, this.getClass().getSimpleName() + ".setupLayout(): Failed.");
        }
    }
}
