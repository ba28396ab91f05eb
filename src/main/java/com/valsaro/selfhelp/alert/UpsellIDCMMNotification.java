/*
 * Shows an upgrade offer popup whose body is a local HTML page in a WebView. onCreate cancels the
 * notification and, if WiFi is on, shows a WiFiPopup first; either way requestUpsellAlertData then
 * builds and shows a three-button PopupDialog. The first button records a metric, turns this alert
 * off in persistence and ends the activity. The second clears two cached data types, records a
 * metric and opens a web page in the browser, and the third has no action. Dismissal ends the
 * activity, and onDestroy dismisses a visible popup after detaching that listener.
 */
package com.valsaro.selfhelp.alert;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.UpgradeAvailableData;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.utils.WiFiPopup;
import com.valsaro.selfhelp.view.control.PopupDialog;

public class UpsellIDCMMNotification extends AbstractAlertNotification
{
    private PopupDialog  alertDialog;

    private String       captionText;
    private WiFiPopup    mWifiDialog;

    @Override
    /**
     * Creates the alert dialog for @UpsellIDCMMNotification and starts it off with a WiFi popup
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        captionText = this.getResources().getString(R.string.upsell_idc_mm_alert_caption);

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
        View upsellIDCMMNotificationView = LayoutInflater.from(this).inflate(R.layout.webview_popup, null);
        WebView view = (WebView) upsellIDCMMNotificationView.findViewById(R.id.message);
        // The page is loaded from the app's assets, under a folder that Utils.getAssetDir picks
        // for this context.
        view.loadUrl("file:///android_asset/" + Utils.getAssetDir(this) + "/mexico_idc.html");
        alertDialog = PopupDialog.createThreeButtonCustomView(this, captionText, 0, upsellIDCMMNotificationView, this.getResources().getString(R.string.dont_show_again),
                this.getResources().getString(R.string.upgrade_feature_now), this.getResources().getString(R.string.upsell_remind_again_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        // The metric code comes from UpgradeAvailableData for the value 3, the
                        // same value the second button uses; the alert is then disabled in
                        // persistence before the activity ends.
                        Metrics.addTransactionMetric("UPH", null, "success", UpgradeAvailableData.getMetricCode(3));
                        MyAccountPersistence.setUpsellIDCMMAlertEnabled(false);
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        // Open the account website
                        String trigger = "POP";
                        DataManager.clearCache(DataObject.DataObjectType.UPGRADE_AVAILABLE_DATA);
                        DataManager.clearCache(DataObject.DataObjectType.PLAN_AND_SERVICES_DATA);

                        Metrics.addTransactionMetric("UPA", trigger, "success",
                                UpgradeAvailableData.getMetricCode(3));

                        // The intent is started from the application context rather than the
                        // activity, and Android requires FLAG_ACTIVITY_NEW_TASK when an activity
                        // is started from a non-activity context.
                        Intent openWebpageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://selfcare.example"));
                        openWebpageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyAccountApplication.getContext().startActivity(openWebpageIntent);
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
        nm.cancel(400006);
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
