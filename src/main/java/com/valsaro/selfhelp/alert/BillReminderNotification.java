/*
 * Shows a bill reminder popup when the activity opens, after clearing the matching status-bar
 * notification. onCreate loads the HTML info text, cancels the notification, then builds and shows
 * a PopupDialog whose message view renders that text with clickable web links. The activity itself
 * handles the popup's clicks and dismissal: the positive button opens BillingActivity and any
 * dismissal ends the activity. onDestroy dismisses a still-visible popup after detaching its
 * dismiss listener.
 */
package com.valsaro.selfhelp.alert;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.myaccount.BillingActivity;
import com.valsaro.selfhelp.utils.WiFiPopup;
import com.valsaro.selfhelp.view.control.PopupDialog;

public class BillReminderNotification extends AbstractAlertNotification
{
    private PopupDialog  alertDialog;

    private WiFiPopup    mWifiDialog;
    private String       infoText;

    /**
     * This method is used to display the activity.
     * 
     * @param savedInstanceState
     *            : Bundle object
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must be loaded before showReminder runs, because that method reads this field.
        infoText = getResources().getString(R.string.bill_reminder_info_text);

        turnOffNotification();

        showReminder();
    }

    /**
     * Method used to show the Bill Reminder popup
     */
    private void showReminder()
    {
        // No message text is passed here; the message view is filled below so it can show HTML
        // with links. The activity is passed twice, as click and dismiss listener.
        alertDialog = PopupDialog.create(this, this.getResources().getString(R.string.bill_reminder_alert_caption), 0, null, this.getResources()
                .getString(R.string.pay_now), null, this, null, this, true);

        TextView view = (TextView) alertDialog.findViewById(R.id.message);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        // The mask has to be set before setText, because TextView applies auto-linking at the
        // moment text is set.
        view.setAutoLinkMask(Linkify.WEB_URLS);
        view.setLinksClickable(true);
        view.setText(Html.fromHtml(infoText));

        alertDialog.show();
    }

    /**
     * This method is used to cancel the current dialog and wifi dialog
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (alertDialog != null && alertDialog.isShowing())
        {
            // Detaching the listener first keeps onDismiss from calling finish() on an activity
            // that is already being destroyed.
            alertDialog.setOnDismissListener(null);
            alertDialog.dismiss();
        }
        if (mWifiDialog != null)
            mWifiDialog.destroy();

    }

    /**
     * This method cancels the Bill Reminder Notification
     */
    public void turnOffNotification()
    {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the status-bar entry posted under this id; cancelling an id that is not showing
        // has no effect.
        nm.cancel(400009);
    }

    @Override
    protected CharSequence getNotificationMessage(DataObject displayData, DataObject usagedata)
    {
        return null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Only the positive button acts here: it opens billing and then closes this activity.
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            startActivity(new Intent(BillReminderNotification.this, BillingActivity.class));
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
