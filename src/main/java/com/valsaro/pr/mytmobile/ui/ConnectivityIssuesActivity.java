package com.valsaro.pr.mytmobile.ui;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.R;

import unnamed.ActivityHelper;
import unnamed.Analytics;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.Wildcard;

/**
 * Static help screen: message text loaded from an app asset, plus one support community link.
 */
public class ConnectivityIssuesActivity extends Activity {

    /**
     * Called when the activity is first created. This is where you should do all of your normal static set up: create views,
     * bind data to lists, and so on. This method is passed a Bundle object containing the activity's previous state, if that
     * state was captured. Always followed by onStart().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup shares one try. If the asset cannot be opened, the link below is not added
        // either, and the error is only logged.
        try {
            // call our layout
            setContentView(R.layout.connectivity_issues);

            // set text
            final TextView issuesMessage = (TextView) findViewById(R.id.issues_message);
            AssetManager assetManager = getResources().getAssets();
            // The message comes from a bundled asset file, so editing that file changes the text
            // without touching code.
            CharSequence text = ActivityHelper.readText(assetManager.open("connectivity_issues_text.txt"));
            issuesMessage.setText(text);

            // Plugin-container for support community wildcard
            final LinearLayout pluginContainer = (LinearLayout) findViewById(R.id.plugin_container_support_community);

            // Add support community
            final String title = getString(R.string.support_community);
            final String url = "http://support.example/docs/DOC-2742";
            final Wildcard supportCommunityWildcard = new Wildcard(null, title, url, Wildcard.MODE_LINK, "Connectivity Issues: Support Community is clicked", 1);
            // Inflated with the tab activity as context. A null view adds nothing.
            final View view = supportCommunityWildcard.createView(ActivityHelper.getTabActivity(this), Wildcard.MODE_VIEW);
            if (view != null) {
                pluginContainer.addView(view);
            }

        } catch (Exception e) {
            DebugLog.logError(e, getClass().getSimpleName() + ".onCreate(): Failed.");
        }
    }

    /**
     * Called when the activity will start interacting with the user. At this point the activity is at the top of the activity
     * stack, with user input going to it. Always followed by onPause().
     */
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume();
    }

    /**
     * Called when the activity is becoming visible to the user. Followed by onResume() if the activity invoked comes to the
     * foreground, or by onStop() if it becomes hidden.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Analytics.onStart(this);
    }

    /**
     * Called when the activity is no longer visible to the user, because another activity has been resumed and is covering
     * this one. This may happen because a new activity is being started, an existing one is being brought in front of this
     * one, or this one is being destroyed. Followed either by onRestart() if the activity is coming back to interact with the
     * user, or by onDestroy() if this activity is going away.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Analytics.onStop(this);
    }
}
