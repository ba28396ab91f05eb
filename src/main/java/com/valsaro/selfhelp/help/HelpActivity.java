/*
 * Shows a help page built by XmlLayoutView, either from a base element ID or from a named help
 * file, together with troubleshooting entries for restart, storage and battery. showTipsAndTricks
 * packs those two choices into intent extras, which onCreate reads back. The restart entry's alert
 * depends on uptime versus the stored suggested period. A stored last-suggested-reboot time
 * decides whether to ask if a recent restart fixed the problem, and either answer clears that
 * time. The battery entry starts hidden, and GetBatteryDetails reveals it only when battery health
 * is bad.
 */
package com.valsaro.selfhelp.help;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.layout.XmlLayoutView;
import com.valsaro.selfhelp.layout.model.HtmlText;
import com.valsaro.selfhelp.mydevice.MyDeviceAbstractActivity;
import com.valsaro.selfhelp.view.control.PopupDialog;

import java.util.HashMap;

public class HelpActivity extends MyDeviceAbstractActivity  implements View.OnClickListener,
                                                                        DialogInterface.OnClickListener
{

    protected XmlLayoutView mView;
    private View mBatteryIssueLayout;
    private View mDeviceRebootLayout;
    private View mDeviceStorageLayout;
    private View mYesProblemSolvedButton;
    private View mNoProblemNotSovledButton;
    private View mProblemResolvedLayout;
    private PopupDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Stays empty only when there are no extras; Bundle.getString returns null if extras exist
        // without the key.
        String baseElementID = "";
        String fileName = null;
        Metrics.addPageMetric("MAM", "TIP");

        if (extras != null) {
            baseElementID = extras.getString("BASE_ELEMENT_ID");
            fileName = extras.getString("HELP_FILE_NAME");
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.help_activity);

        mView = new XmlLayoutView(this, (ViewGroup) findViewById(R.id.standard_content));
        // A help file name takes precedence: a single HtmlText element with a "file" attribute is
        // rendered instead of the base element ID.
        if (fileName == null) {
            mView.createView(baseElementID);
        } else {
            HashMap<String, String> attributes = new HashMap<String, String>();
            attributes.put("file", fileName);
            HtmlText htmlElement = new HtmlText(attributes);
            mView.createView(htmlElement);
        }

        mProblemResolvedLayout = findViewById(R.id.ats_device_issue_query);
        mYesProblemSolvedButton = findViewById(R.id.ats_yes_button);
        mYesProblemSolvedButton.setOnClickListener(this);
        mNoProblemNotSovledButton = findViewById(R.id.ats_no_button);
        mNoProblemNotSovledButton.setOnClickListener(this);
        mDeviceRebootLayout = findViewById(R.id.ats_device_restart);
        mDeviceRebootLayout.setOnClickListener(this);
        long suggestedTimeBetweenReboots = MyAccountPersistence.getSuggestedRebootPeriod();
        long timeSinceReboot = SystemClock.elapsedRealtime();

        View deviceRebootIcon = mDeviceRebootLayout.findViewById(R.id.alert_icon);
        View rebootRecommendationLayout = findViewById(R.id.ats_reboot_recommendation);

        // This uses the same uptime-versus-period test as DeviceRestartActivity, so the icon here
        // matches the overdue advice on that screen.
        if (timeSinceReboot > suggestedTimeBetweenReboots) {
            deviceRebootIcon.setVisibility(View.VISIBLE);
            rebootRecommendationLayout.setVisibility(View.VISIBLE);
        } else {
            deviceRebootIcon.setVisibility(View.GONE);
            rebootRecommendationLayout.setVisibility(View.GONE);
        }

        long lastRestartNotificationTime = MyAccountPersistence.getLastSuggestedRebootTime();

        // After a recent restart, ask whether it solved the problem
        if (timeSinceReboot < 4 * 60 * 60 * 1000) {
            // A non-zero time means a reboot was suggested. Both answers store 0, so the question
            // stays hidden until a non-zero time is stored again.
            if (lastRestartNotificationTime != 0L) {
                mProblemResolvedLayout.setVisibility(View.VISIBLE);
            }
            else {
                mProblemResolvedLayout.setVisibility(View.GONE);
            }
        }

        mDeviceStorageLayout = findViewById(R.id.ats_device_storage);
        mDeviceStorageLayout.setOnClickListener(this);

        mBatteryIssueLayout = findViewById(R.id.ats_battery_alert);
        mBatteryIssueLayout.setOnClickListener(this);
        // Hidden by default; GetBatteryDetails receives this view and shows it only when battery
        // health is bad.
        mBatteryIssueLayout.setVisibility(View.GONE);

        new GetBatteryDetails().execute(mBatteryIssueLayout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first goes to XmlLayoutView, and the activity's default handling runs only when
        // that view reports nothing was handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && mView != null &&  mView.back())
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view)
    {
        if (view == mDeviceRebootLayout)
        {
            Intent intent = new Intent(this, DeviceRestartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else if (view == mDeviceStorageLayout)
        {
            Intent intent = new Intent(this, DeviceStorageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        else if (view == mBatteryIssueLayout)
        {
            Intent intent = new Intent(this, BatteryIssueActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else if (view == mYesProblemSolvedButton)
        {
            mProblemResolvedLayout.setVisibility(View.GONE);
            MyAccountPersistence.setLastSuggestedRebootTime(0);
            Metrics.addTransactionMetric("AUTOMATED_TROUBLESHOOTING", "Restart Resolved Issue");
        }
        else if (view == mNoProblemNotSovledButton)
        {
            mProblemResolvedLayout.setVisibility(View.GONE);
            MyAccountPersistence.setLastSuggestedRebootTime(0);
            Metrics.addTransactionMetric("AUTOMATED_TROUBLESHOOTING", "Restart Failed To Resolve");
            // Only the "no" answer opens a thank-you dialog; the "yes" answer just records the
            // metric.
            mDialog = PopupDialog.create(this, getText(R.string.ats_support_thank_you_title), 0,
                    getString(R.string.ats_support_thank_you_msg), null,
                    getString(R.string.close), this, this, null, true);
            mDialog.show();
        }
    }

    @Override
    public void onClick(DialogInterface dialogInteface, int whichButton)
    {
        // Both buttons just dismiss the thank-you dialog held in mDialog.
        switch (whichButton)
        {

            case DialogInterface.BUTTON_POSITIVE:
                mDialog.dismiss();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                mDialog.dismiss();
                break;
        }
    }

    /**
     * Either argument may be null; its key is then left out, so onCreate falls back to an empty
     * element ID or to element-ID loading.
     */
    public static void showTipsAndTricks(Context context, String baseElementID, String helpFileName)
    {
        Intent intent = new Intent(context, HelpActivity.class);

        Bundle extras = new Bundle();

        // Put the elementID in the bundle
        if (baseElementID != null) {
            extras.putString("BASE_ELEMENT_ID", baseElementID);
        }

        // Put the filename in case we are loading from the help folder
        if (helpFileName != null) {
            extras.putString("HELP_FILE_NAME", helpFileName);
        }

        intent.putExtras(extras);
        context.startActivity(intent);
    }
}
