/*
 * Steps the user through a series of panels, all in one dialog layout, before starting an external
 * rescue app: a roaming notice, then a live wallpaper warning, then terms and conditions.
 * displayPanel shows the first panel whose condition holds and records it in currentState. If no
 * condition holds, it starts the app and finishes. It runs on every resume and again after each
 * click that does not end the screen. onClick reads the pressed button according to currentState.
 * The terms answer is saved as a boolean in the default shared preferences, so a user who has
 * accepted goes straight to the launch.
 */
package com.valsaro.selfhelp.logmein;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.utils.Utils;

/**
 * Shows the roaming, live wallpaper and terms and conditions panels before
 * starting LogMeIn Rescue.
 */

public class LogMeInActivity extends Activity implements View.OnClickListener {
    /**
     * Preference key for the stored terms answer; it is read by acceptedTermsNCondtions and
     * written by userAcceptedTermsAndConditions.
     */
    private static final String ACCEPT_TC = "com.valsaro.selfhelp.accept_terms_and_conditions";
    /**
     * Panel codes held in currentState; onClick switches on them, so the three values must stay
     * distinct.
     */
    private static final int ROAMING = 1000;
    private static final int LIVE_WP = 1001;
    private static final int TERMS_CONDITIONS = 1002;

    /**
     * liveWallPaperInstalled compares the SDK level with this value before it queries the
     * wallpaper info.
     */
    private static final int SDK_7 = 7;

    private TextView mHeaderView;
    private TextView mMessageView;
    private Button confirmButton;
    private Button denyButton;
    private Button mButton3;

    /**
     * Stays 0 until the first displayPanel call; 0 matches no case in onClick.
     */
    private int currentState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_dialog);

        Metrics.addTransactionMetric("Mobile Rescue", "Mobile Rescue Launched");

        mHeaderView = (TextView) findViewById(R.id.headerId);
        mMessageView = (TextView) findViewById(R.id.message);
        confirmButton = (Button) findViewById(R.id.button1);
        denyButton = (Button) findViewById(R.id.button2);
        mButton3 = (Button) findViewById(R.id.button3);

        confirmButton.setOnClickListener(this);
        denyButton.setOnClickListener(this);
        mButton3.setOnClickListener(this);

    }

    /**
     * The order of the checks is the priority: roaming wins over a live wallpaper, which wins over
     * unaccepted terms. For example, when the device is not roaming, has no live wallpaper and the
     * terms were accepted, no panel appears; the app starts and this activity finishes.
     */
    private void displayPanel() {
        if (Utils.isRoaming(MyAccountApplication.getContext())) {
            currentState = ROAMING;
            mHeaderView.setText(R.string.logmein_roaming_title);
            mMessageView.setText(R.string.logmein_roaming_msg);
            confirmButton.setText(R.string.ok);

            confirmButton.setVisibility(View.VISIBLE);
            denyButton.setVisibility(View.GONE);
            mButton3.setVisibility(View.GONE);
        } else if (liveWallPaperInstalled(this)) {
            currentState = LIVE_WP;
            mHeaderView.setText(R.string.logmein_live_wallpaper_title);
            mMessageView.setText(R.string.logmein_live_wallpaper_msg);
            confirmButton.setText(R.string.disable_continue);
            denyButton.setText(R.string.back);
            confirmButton.setVisibility(View.VISIBLE);
            denyButton.setVisibility(View.VISIBLE);
            mButton3.setVisibility(View.GONE);
        } else if (!acceptedTermsNCondtions(this)) {
            currentState = TERMS_CONDITIONS;
            mHeaderView.setText(R.string.logmein_terms_conditions_title);
            mMessageView.setText(R.string.logmein_terms_conditions);
            confirmButton.setText(R.string.accept);
            denyButton.setText(R.string.close);

            confirmButton.setVisibility(View.VISIBLE);
            denyButton.setVisibility(View.VISIBLE);
            mButton3.setVisibility(View.GONE);

        } else {
            startLogMeIn(this);
            finish();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Conditions are checked again on each resume, so a change made while away, such as a new
        // wallpaper, picks the right panel.
        displayPanel();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch(currentState) {

            case ROAMING:
                finish();
                break;
            case LIVE_WP:
                if (view == confirmButton) {
                    clearCurrentWallPaper(this);
                    // displayPanel below checks the conditions again, so this value only matters
                    // until it runs. With the wallpaper cleared it shows the terms panel, or
                    // starts the app directly if the terms were already accepted.
                    currentState = TERMS_CONDITIONS;
                } else {
                    finish();
                }
                break;

            case TERMS_CONDITIONS:
                if (view == confirmButton) {
                    userAcceptedTermsAndConditions(this, true);
                    Metrics.addTransactionMetric("Mobile Rescue", "Terms Accepted");

                    startLogMeIn(this);
                    finish();
                    // Returns early so displayPanel is skipped after the app is started and this
                    // activity is finishing.
                    return;
                } else {
                    // A refusal is stored as false, so the terms panel appears again on the next
                    // visit.
                    userAcceptedTermsAndConditions(this, false);
                    Metrics.addTransactionMetric("Mobile Rescue", "Terms Denied");

                    finish();
                }
                break;

        }
        // Reached after every branch except acceptance, so the visible panel again matches the
        // current conditions.
        displayPanel();
    }

    /**
     * Starts the LogMeIn Rescue activity.
     * @param context
     */
    private static void startLogMeIn(Context context) {
        try {
            // Starts the app by explicit package and class name; any exception, for example when
            // that app is not installed, is caught and nothing is shown.
            context.startActivity(new Intent().setClassName(
                    "com.logmein.rescue", "com.logmein.rescue.RescueApp"));
        } catch (Exception e) {
        }
    }

    /**
     * Removes the current WallPaper.
     * @param context
     */
    private static void clearCurrentWallPaper(Context context) {
        WallpaperManager wpMgr = WallpaperManager.getInstance(context);
        if (wpMgr != null) {
            try {
                // WallpaperManager.clear removes the current wallpaper and reverts to the system
                // default, so the live wallpaper check then returns false.
                wpMgr.clear();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true if the terms&conditions has been accepted.
     * @param context
     */
    private static boolean acceptedTermsNCondtions(Context context) {
        // Defaults to false, so a missing key or null preferences count as not accepted.
        boolean terms = false;

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        if (prefs != null) {
            terms = prefs.getBoolean(ACCEPT_TC, false);
        }
        return terms;
    }

    /**
     * Stores the user accepted terms&conditions single into preferences.
     * @param context
     * @param accepted
     */
    private static void userAcceptedTermsAndConditions(Context context,
            boolean accepted) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        if (editor != null) {
            editor.putBoolean(ACCEPT_TC, accepted);
            // commit writes the value synchronously, before the caller goes on to start the app or
            // finish.
            editor.commit();
        }
    }

    /**
     * Check if a LiveWallPaper was installed.
     * @param context
     */
    public static boolean liveWallPaperInstalled(Context context) {
        // The && short-circuits, so getWallpaperInfo is only called on SDK 7 or later; it is
        // non-null only when a live wallpaper is set.
        return (Utils.getSdkVersion() >= SDK_7 && WallpaperManager
                .getInstance(context).getWallpaperInfo() != null);
    }
}
