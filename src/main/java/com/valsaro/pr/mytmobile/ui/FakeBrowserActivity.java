/*
 * Handles a push notification click without showing any UI. It opens the "url" extra, sends an
 * analytics event carrying the trigger id, calls clear on PushTriggerManager, then finishes.
 */
package com.valsaro.pr.mytmobile.ui;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import unnamed.Analytics;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.PushTriggerManager;
import unnamed.UrlHandler;

/**
 * Opens the URL delivered with a push notification, records the click
 * and finishes immediately.
 */
public class FakeBrowserActivity extends Activity
{
    @Override
    public void onCreate(final Bundle bundle)
    {
        super.onCreate(bundle);

        try
        {
            // If the intent has no extras, getExtras() returns null. The resulting exception is
            // caught below, so opening, tracking and clearing are all skipped.
            final String url = this.getIntent().getExtras().getString("url");

            UrlHandler.open(this, url);

            final Map<String, String> eventValues = new HashMap<String, String>();

            // getInt returns 0 when "trigger_id" is absent, so the event then records "0".
            eventValues.put("Trigger_ID",
                Integer.toString(this.getIntent().getExtras().getInt("trigger_id")));

            Analytics.trackEvent("Push Trigger Alert Clicked", eventValues);

            PushTriggerManager.getInstance().clear();
        }
        catch (final Exception e)
        {
            DebugLog.log(e, this.getClass().getSimpleName() + ".onCreate(): Failed.");
        }

        // finish sits outside the try, so the activity closes even when a step above fails.
        this.finish();
    }
}
