/*
 * Shows the welcome dialog: it fills the shared popup layout with six welcome rows, each of which
 * opens another screen, and it has two buttons. "Remind me later" (button1 or Back) stores a
 * reminder time three days ahead and sets an alarm that starts AlertService then. "Don't show
 * again" only closes the dialog. onCreate has already set the stored time to 0, so no reminder
 * stays stored. The stored timestamp is the state shared by these static helpers:
 * scheduleWelcomeNotification re-arms the alarm from it whenever it is non-zero.
 * turnOnNotification posts a notification that reopens this activity, and opening it cancels that
 * notification by the same id.
 */
package com.valsaro.selfhelp.welcome;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.alert.AlertService;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.help.HelpActivity;
import com.valsaro.selfhelp.myaccount.AccountActivity;
import com.valsaro.selfhelp.myaccount.BillingActivity;
import com.valsaro.selfhelp.mydevice.QuickToolsTab;
import com.valsaro.selfhelp.mydevice.personalize.MyDevicePersonalizeActivity;

/**
 * Main welcome page
 * 
 */
public class WelcomeDialogActivity extends Activity implements View.OnClickListener {
    /**
     * Remind me later period in milliseconds
     */
    private static final long REMIND_ME_LATER_PERIOD = 1000 * 60 * 60 * 24 * 3;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        turnOffNotification();
        
        setContentView(R.layout.popup_dialog);
        // The welcome body is inflated with no parent; the layout params are given when it is
        // added to the scroll view below.
        View view = getLayoutInflater().inflate(R.layout.welcome_dialog, null);
        
        ScrollView sv =
                (ScrollView) findViewById(R.id.scrollView);
        
        // A ScrollView takes only one direct child, so whatever the popup layout put there must be
        // removed before the welcome body is added.
        sv.removeAllViews();
        sv.addView(view, new TableLayout.LayoutParams(
                TableLayout.LayoutParams.FILL_PARENT,
                TableLayout.LayoutParams.FILL_PARENT));
        
        ((TextView) findViewById(R.id.headerId)).setText(R.string.welcome_dialog_title);
        ((TextView) findViewById(R.id.message)).setText(R.string.welcome_dialog_description);
        Button btn1 = (Button) findViewById(R.id.button1);
        Button btn2 = (Button) findViewById(R.id.button2);
        View btn3 = findViewById(R.id.button3);
        // The popup layout's third button is hidden because this dialog uses only two.
        btn3.setVisibility(View.GONE);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
                
        btn1.setText(getText(R.string.remind_me_later));
        btn2.setText(getText(R.string.dont_show_again));
        
        // Each row gets its caption and description and routes its clicks to onClick, which picks
        // a target activity by row id.
        setupListItem(R.id.welcome1, R.string.welcome_title1, R.string.welcome_description1);
        setupListItem(R.id.welcome2, R.string.welcome_title2, R.string.welcome_description2);
        setupListItem(R.id.welcome3, R.string.welcome_title3, R.string.welcome_description3);
        setupListItem(R.id.welcome4, R.string.welcome_title4, R.string.welcome_description4);
        setupListItem(R.id.welcome5, R.string.welcome_title5, R.string.welcome_description5);
        setupListItem(R.id.welcome6, R.string.welcome_title6, R.string.welcome_description6);

        Metrics.addTransactionMetric("WELCOME_VIEWED");

        // Clears any stored reminder as soon as the dialog is shown; only a later "remind me
        // later" stores a new time.
        MyAccountPersistence.setWelcomeReminderTimestamp(0);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtn = true;
        
        // Ok to remind me later.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Back counts as "remind me later": it schedules the reminder and closes the dialog.
            scheduleWelcomeNotificationAt(
                    this,
                    System.currentTimeMillis() + REMIND_ME_LATER_PERIOD);
            finish();
        } else {
            rtn = super.onKeyDown(keyCode, event);
        }
        return rtn;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The two buttons and all six rows share this listener, so the view id alone picks the
        // action; rows 2 and 5 both open BillingActivity.
        switch (v.getId()) {
        // Remind me later - schedule a notification
        case R.id.button1:
            scheduleWelcomeNotificationAt(
                    this,
                    System.currentTimeMillis() + REMIND_ME_LATER_PERIOD);
            finish();
            break;
            
        // Do not remind me again
        case R.id.button2:
          // Nothing is scheduled here, and the timestamp was cleared in onCreate, so no reminder
          // remains stored.
          finish();
          break;

        case R.id.welcome1:
            intent = new Intent(this, AccountActivity.class);
            startActivity(intent);
            break;
        case R.id.welcome2:
            intent = new Intent(this, BillingActivity.class);
            startActivity(intent);
            break;
        case R.id.welcome3:
            intent = new Intent(this, QuickToolsTab.class);
            startActivity(intent);
            break;
        case R.id.welcome4:
            intent = new Intent(this, HelpActivity.class);
            startActivity(intent);
            break;
        case R.id.welcome5:
            intent = new Intent(this, BillingActivity.class);
            startActivity(intent);
            break;
        case R.id.welcome6:
            intent = new Intent(this, MyDevicePersonalizeActivity.class);
            startActivity(intent);
            break;
        }
    }

    /**
     * The id must name a ViewGroup holding caption_text and description_text views; the whole row,
     * not the texts, receives the click.
     */
    private void setupListItem(int id, int caption, int description) {
        ViewGroup item = (ViewGroup) findViewById(id);
        TextView leftText = (TextView) item.findViewById(R.id.caption_text);
        leftText.setText(caption);
        TextView descriptionText = (TextView) item.findViewById(R.id.description_text);
        descriptionText.setText(description);
        item.setOnClickListener(this);
    }

    /**
     * Schedule this dialog to be presented at time "timestamp" in milliseconds
     */
    public static void scheduleWelcomeNotificationAt(Context context, long timestamp) {
        // The time is stored first, because scheduleWelcomeNotification reads it back from
        // persistence rather than taking it as a parameter.
        MyAccountPersistence.setWelcomeReminderTimestamp(timestamp);
        scheduleWelcomeNotification(context);
    }
    
    /**
     * Schedule a welcome notification using the reminder timestamp
     */
    public static void scheduleWelcomeNotification(Context context) {
        // Any exception, from persistence or the alarm service, is swallowed, so callers never see
        // a scheduling failure.
        try {
            long timestamp = MyAccountPersistence.getWelcomeReminderTimestamp();
            // A stored 0 means no reminder is pending, so no alarm is set.
            if (timestamp != 0) {
                Intent intent = new Intent(context, AlertService.class);
                // The extra with value 10 tells AlertService which client raised the alert.
                intent.putExtra("com.valsaro.selfhelp.ALERT.CLIENT", 10);
                // Request code 0 and flags 0 give an equal PendingIntent on each call, so
                // AlarmManager.set replaces any earlier welcome alarm instead of adding one.
                PendingIntent notificationAlert = PendingIntent.getService(context, 0, intent, 0);
                AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                // RTC uses wall-clock time and does not wake the device; the alarm fires at the
                // next wake after the time.
                mgr.set(AlarmManager.RTC, timestamp, notificationAlert);
            }
        } catch (Exception e) {
        }
    }

    @SuppressWarnings("deprecation")
    public static void turnOnNotification(Context context) {
            // Tapping the notification opens this activity, whose onCreate then cancels the
            // notification.
            Intent intent = new Intent(context, WelcomeDialogActivity.class);
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

            CharSequence title         = context.getText(R.string.welcome_notification_title);
            CharSequence contentText = context.getText(R.string.welcome_notification_description);

                // Set the icon, scrolling text and timestamp
            Notification notification = new Notification(R.drawable.offer_notification,
                    title, System.currentTimeMillis());

                // Uses a custom layout with the launcher image and the description text instead of
                // the standard notification content.
                RemoteViews contentView = new RemoteViews(context.getPackageName(),
                        R.layout.welcome_notification);
                contentView.setImageViewResource(R.id.image, R.drawable.launcher_myaccount);
                contentView.setTextViewText(R.id.text, contentText);
                notification.contentView = contentView;
                notification.contentIntent = pIntent;

                NotificationManager  notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                // A fixed id means a repeated call replaces the current notification rather than
                // stacking a new one.
                notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Shared by notify and cancel so the two calls address the same notification.
     */
    private static final int NOTIFICATION_ID = 400010;

    private void turnOffNotification() {
        // The null check skips the cancel when the notification service is not available.
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }
}
