/*
 * Shows a low-battery popup that reports the current battery level. onCreate starts
 * PopulateDisplay, which reads the battery details on a background thread and then, on the main
 * thread, formats the alert text, cancels the matching notification and creates the popup, or only
 * updates its message if one already exists. The activity handles the popup's clicks and
 * dismissal: the positive button opens the quick tools tab, and any dismissal ends the activity.
 */
package com.valsaro.selfhelp.alert;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.utils.BatteryUtils;
import com.valsaro.selfhelp.view.BaseActivity;
import com.valsaro.selfhelp.view.control.PopupDialog;

public class LowBatteryNotification extends AbstractAlertNotification
{
    private PopupDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        new PopulateDisplay().execute();
    }

    @Override
    protected void onDestroy()
    {
        if (alertDialog != null && alertDialog.isShowing())
        {
            // The listener is cleared first, so dismissing here does not call finish() again.
            alertDialog.setOnDismissListener(null);
            alertDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Battery details are read in doInBackground, and all dialog work happens in onPostExecute,
     * which AsyncTask runs on the main thread.
     */
    private class PopulateDisplay extends AsyncTask <Void, Void, Void>
    {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible to the main thread.
         */
        BatteryUtils.BatteryDetails mBatteryDetails;
        @Override
        protected Void doInBackground (Void... path) {
             mBatteryDetails = BatteryUtils.getBatteryDetails();
            return null;
        }

        @Override
        protected void onPostExecute (Void result) {
            String alertText =  getResources().getString(R.string.low_battery_alert_text);
            // The level string fills the template's format placeholder; for example, a template of
            // "Battery at %s" with level "15%" gives "Battery at 15%".
            alertText = String.format(alertText, mBatteryDetails.getBatteryLevelAsString());
            turnOffNotification(); // turn off the notification
            // A later run of the task reuses the existing popup and only replaces its message.
            if (alertDialog == null)
            {
                alertDialog = PopupDialog.create(LowBatteryNotification.this, LowBatteryNotification.this.getResources().getString(R.string.low_battery_caption), 0, alertText, LowBatteryNotification.this
                        .getResources().getString(R.string.low_battery_caption_button_goto), null, LowBatteryNotification.this, null, LowBatteryNotification.this, true);
            }
            else
            {
                alertDialog.updateMessage(alertText);
            }
        }
    }

    @Override
    protected CharSequence getNotificationMessage(DataObject displayData, DataObject usagedata)
    {
        return null;
    }

    protected void turnOffNotification()
    {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(400003);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            BaseActivity.showTab(this, "com.valsaro.intent.action.quicktools");
            finish();
        }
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
