/*
 * Shows the About screen in a title-less window. A version label is built from a string resource
 * plus AccessApplication.getVersionName(), followed by a row of Wildcard entries for feedback,
 * privacy policy, terms and the What's New screen. Start, resume and stop are reported to
 * Analytics.
 */
package com.valsaro.pr.mytmobile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.selfhelp.R;

import unnamed.Analytics;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.Wildcard;

public class AboutActivity extends Activity {

    /**
     * One try block wraps the whole loop, so an exception from any entry stops the rest from being
     * added. Entries whose createView returns null are skipped.
     */
    private void setPlugins(Wildcard[] plugins, LinearLayout pluginContainer) {
        try {
            for (int i = 0; i < plugins.length; i++) {
                View pluginView = plugins[i].createView(this, Wildcard.STYLE_DEFAULT);
                if (pluginView != null) {
                    pluginContainer.addView(pluginView);
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".setPlugins(): Failed.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android throws if a window feature is requested after content has been added, so this
        // call precedes setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about);

        // Set application version
        final String applicationVersion = getResources().getString(
                R.string.about_version)
                + ' ' + AccessApplication.getVersionName();
        ((TextView) findViewById(R.id.about_app_version))
                .setText(applicationVersion);

        try {
            // The first three entries pair a URL string with TYPE_URL, and the last pairs an
            // activity class with TYPE_ACTIVITY. Each carries its analytics label, and they appear
            // in array order.
            Wildcard[] plugins = {
                    new Wildcard(null, AccessApplication.getContext().getString(R.string.tmobile_feedback),
                            "http://support.provider.example/message/28675", Wildcard.TYPE_URL,
                            "About Dialog: Feedback is clicked", 1),
                    new Wildcard(null, AccessApplication.getContext().getString(R.string.tmobile_privacy_policy),
                            "http://www.provider.example/company/website/privacypolicy.aspx", Wildcard.TYPE_URL,
                            "About Dialog: Privacy Policy is clicked", 1),
                    new Wildcard(null, AccessApplication.getContext().getString(R.string.tmobile_terms),
                            "http://www.provider.example/company/website/termsconditions.aspx", Wildcard.TYPE_URL,
                            "About Dialog: Terms And Conditions is clicked", 1),
                    new Wildcard(null, AccessApplication.getContext().getString(R.string.about_whats_new),
                            WhatsNewActivity.class, Wildcard.TYPE_ACTIVITY, "About Dialog: What's New is clicked", 0)
            };
            // A missing container makes addView fail inside setPlugins, where the exception is
            // logged.
            setPlugins(plugins, (LinearLayout) findViewById(R.id.plugin_container_about));
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onCreate(): Failed.");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only this callback passes no activity to Analytics.
        Analytics.activityResumed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.activityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.activityStopped(this);
    }
}
