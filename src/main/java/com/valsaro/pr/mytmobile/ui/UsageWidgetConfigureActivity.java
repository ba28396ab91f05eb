/*
 * Configures a newly placed usage home-screen widget: it reads the widget id from the launching
 * intent and hands it to the next-button listener, which finishes the setup.
 */
package com.valsaro.pr.mytmobile.ui;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.valsaro.selfhelp.R;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.UsageWidgetNextListener;

public class UsageWidgetConfigureActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Set before anything else, so backing out or failing early reports a cancelled
            // configuration, and the host drops the widget.
            setResult(RESULT_CANCELED);
            setContentView(R.layout.widget_usage_configuration);

            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
            if (extras != null) {
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }
            // finish() does not return, so the listener below is still attached, even with the
            // invalid id.
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                finish();
            }

            View.OnClickListener nextClickListener = new UsageWidgetNextListener(this, appWidgetId);
            findViewById(R.id.widget_usage_pref_next_button).setOnClickListener(nextClickListener);
        } catch (Exception e) {
            DebugLog.log(e, getClass().getSimpleName() + ".onCreate(): Failed.");
        }
    }
}
