/*
 * Shows the more-info screen for network issue assist, with one checkbox-style row built into a
 * container and refreshed on each resume. onCreate builds the row through addCheckbox and stores
 * its view, and onResume later rereads the assist state to set that row's icon and label. This
 * ordering lets updateCheckboxState rely on checkboxView already being set. A static helper lets
 * code outside the instance turn assist off, if it is on, and then open the help intent. Analytics
 * sessions follow onStart and onStop.
 */
package com.valsaro.pr.mytmobile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.R;

import unnamed.Analytics;
import unnamed.ActivityHelper;
import unnamed.Wildcard;
import unnamed.IssueAssistStore;
import unnamed.IssueAssistHelper;
import unnamed.IssueAssistCheckboxClickListener;
import unnamed.HelpIntents;

public class NetworkIssueAssistMoreInfoActivity extends Activity
{
    /**
     * Row view built by addCheckbox; updateCheckboxState finds the icon and title inside it.
     */
    private View checkboxView;

    @SuppressWarnings("deprecation")
    private void addCheckbox() {
        // The container is cleared first so calling this again leaves one row rather than stacking
        // copies.
        LinearLayout container = (LinearLayout) this.findViewById(R.id.network_issue_assist_checkbox_container);
        container.removeAllViews();

        View.OnClickListener listener = new IssueAssistCheckboxClickListener(this);
        // The initial checkbox drawable follows the stored assist state; the label always starts
        // as the enabled text until onResume corrects it.
        boolean assistEnabled = IssueAssistStore.isAssistOn(getApplicationContext());

        Wildcard widget = new Wildcard(this.getResources().getDrawable(assistEnabled ? R.drawable.checkbox_on : R.drawable.checkbox_off),
                this.getString(R.string.network_issue_assist_enabled), listener, Wildcard.styleFlag, null);
        checkboxView = widget.build(ActivityHelper.createHelper(this), Wildcard.layoutFlag);

        if (checkboxView != null)
            container.addView(checkboxView);
    }

    /**
     * Repaints the existing row in place, choosing both the drawable and the label text from one
     * state read so they stay consistent.
     */
    private void updateCheckboxState()
    {
        boolean assistEnabled = IssueAssistStore.isAssistEnabled(getApplicationContext());
        ImageView icon = (ImageView) checkboxView.findViewById(R.id.icon);
        icon.setImageResource(assistEnabled ? R.drawable.checkbox_on : R.drawable.checkbox_off);
        TextView label = (TextView) checkboxView.findViewById(R.id.title);
        label.setText(assistEnabled ? R.string.network_issue_assist_enabled : R.string.network_issue_assist_disabled);
    }

    /**
     * Turns assist off only when it is currently on, then always launches the help intent, even
     * when nothing was disabled.
     */
    private void disableAndOpenSettings()
    {
        if (IssueAssistHelper.isEnabled(this.getApplicationContext()))
            IssueAssistHelper.disable(this.getApplicationContext());

        startActivity(HelpIntents.createHelpIntent());
    }

    /**
     * Static bridge that lets callers holding the activity run the private disable-then-open step.
     */
    public static void handleCheckboxClick(NetworkIssueAssistMoreInfoActivity activity)
    {
        activity.disableAndOpenSettings();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network_issue_assist_more_info);
        addCheckbox();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.resumeTracking();
        // Runs after onCreate has built the row, and again after each return to the screen, so
        // state changed elsewhere shows up.
        updateCheckboxState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.stopSession(this);
    }
}
