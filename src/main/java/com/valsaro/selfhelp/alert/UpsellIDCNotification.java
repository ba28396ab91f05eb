/*
 * Shows an upgrade offer popup whose body is a local HTML page in a WebView. onCreate cancels the
 * notification and, if WiFi is on, shows a WiFiPopup first; either way requestUpsellAlertData then
 * builds and shows a three-button PopupDialog. The first button records a metric, turns this alert
 * off in persistence and ends the activity. The second opens UpgradeAdvertisementActivity with the
 * upgrade type, stored SOC name and trigger as extras, and the third has no action. Dismissal ends
 * the activity, and onDestroy dismisses a visible popup after detaching that listener.
 */
package com.valsaro.selfhelp.alert;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.UpgradeAvailableData;
import com.valsaro.selfhelp.myaccount.upsell.UpgradeAdvertisementActivity;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.utils.WiFiPopup;
import com.valsaro.selfhelp.view.control.PopupDialog;

public class UpsellIDCNotification extends AbstractAlertNotification
{
    private PopupDialog  alertDialog;

    private String       captionText;
    private WiFiPopup    mWifiDialog;

    @Override
    /**
     * Creates the alert dialog for @UpsellIDCNotification and starts it off with a WiFi popup
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        captionText = this.getResources().getString(R.string.upsell_idc_alert_caption);

        turnOffNotification();

        if (WiFiMonitor.isWiFiOn())
        {
            mWifiDialog = new WiFiPopup(this, new WiFiPopup.WiFiPopupListener() {
                public void onWiFiPopupResponse(boolean isContinue)
                {
                    // isContinue is not read, so the popup is built whichever answer the user
                    // gives.
                    requestUpsellAlertData();
                }
            });
        }
        else
        {
            requestUpsellAlertData();
        }
    }

    /**
     * Fills the popup with the appropriate data
     */
    private void requestUpsellAlertData()
    {
        // Inflated with no parent because the view is handed to the dialog as its custom content.
        View upsellIDCNotificationView = LayoutInflater.from(this).inflate(R.layout.webview_popup, null);
        WebView view = (WebView) upsellIDCNotificationView.findViewById(R.id.message);
        // The page is loaded from the app's assets, under a folder that Utils.getAssetDir picks
        // for this context.
        view.loadUrl("file:///android_asset/" + Utils.getAssetDir(this) + "/idc.html");
        alertDialog = PopupDialog.createThreeButtonCustomView(this, captionText, 0, upsellIDCNotificationView, this.getResources().getString(R.string.dont_show_again),
                this.getResources().getString(R.string.upgrade_feature_now), this.getResources().getString(R.string.upsell_remind_again_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        // Records the metric for code value 2, then disables this alert in
                        // persistence before ending the activity.
                        Metrics.addTransactionMetric("UPH", null, "success", UpgradeAvailableData.getMetricCode(2));
                        MyAccountPersistence.setUpsellIDCAlertEnabled(false);
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        String trigger = "POP";
                        String socName = MyAccountPersistence.getIDCUpgradeSOC();
                        // The same value 2 is passed to getMetricCode by the first button; here it
                        // goes to UpgradeAdvertisementActivity under UPGRADEADV_TYPE, along with
                        // the stored SOC name and the trigger.
                        int availableUpgrade = 2;

                        Intent intent = new Intent(UpsellIDCNotification.this, UpgradeAdvertisementActivity.class);

                        Bundle extras = new Bundle();
                        extras.putInt("UPGRADEADV_TYPE", availableUpgrade);
                        extras.putString("SOC_NAME", socName);
                        extras.putString("TRIGGER", trigger);
                        intent.putExtras(extras);

                        // Started from the activity context, so no new-task flag is needed.
                        startActivity(intent);

                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                    }
                }, new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog)
                    {
                        finish();
                    }
                }, true);

        alertDialog.show();
    }

    /**
     * This method is used to cancel the current dialog and wifi dialog
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Detaching the dismiss listener first keeps it from calling finish() while the activity
        // is already being destroyed.
        if (alertDialog != null && alertDialog.isShowing())
        {
            alertDialog.setOnDismissListener(null);
            alertDialog.dismiss();
        }
        if (mWifiDialog != null)
            mWifiDialog.destroy();

    }

    /**
     * This method cancels the Upsell Upgrade Notification
     */
    public void turnOffNotification()
    {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification posted under this id, so it leaves the status bar once the
        // popup opens.
        nm.cancel(400005);
    }

    @Override
    protected CharSequence getNotificationMessage(DataObject displayData, DataObject usageData)
    {
        return null;
    }

    /**
     * The popup's buttons use their own anonymous listeners, so these activity callbacks have
     * nothing to handle for it.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }

    @Override
    /**
     * Called when the dialog is cancelled either via system back button or a button click
     */
    public void onDismiss(DialogInterface dialog)
    {
        finish();
    }

}
