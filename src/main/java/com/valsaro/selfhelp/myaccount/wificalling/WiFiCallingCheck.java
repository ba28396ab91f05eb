/*
 * Decides whether to post a notification about the SIM or the E911 address, and runs its checks at
 * most once in each five-day window. check first runs GBACheck.checkGBA, which blocks for up to 30
 * seconds. It then calls checkAddress, which requests the E911 address and polls mCallbackComplete
 * until onDataRequestFinished sets it or 60 seconds pass. Finally it may post a notification that
 * opens WiFiCallingPopupActivity. Both waits sleep on the calling thread. All results pass through
 * MyAccountPersistence flags.
 */
package com.valsaro.selfhelp.myaccount.wificalling;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.model.E911AddressData;
import com.valsaro.selfhelp.utils.Utils;

public class WiFiCallingCheck implements DataRequest.DataRequestCallback
{

    public void check()
    {
        Context context = MyAccountApplication.getContext();
        // Once the popup's "don't show again" button sets this flag, check does nothing at all.
        if (!MyAccountPersistence.getWifiCallingNotificationIgnore())
        {
            // The checks below can take a significant amount of time, so a
            // timestamp keeps them from running more than every 5 days.
            long timestamp = MyAccountPersistence.getNextWiFiCallingCheckTimestamp();
            long elapsed = System.currentTimeMillis() - timestamp;
            // The checks run when no timestamp is stored or when at least 432,000,000 ms (5 × 24 ×
            // 3,600,000) have passed since the stored value. For example, a stored T lets them run
            // again once the clock reaches T + 432,000,000.
            if (timestamp == 0 || elapsed >= 5 * 24 * 3600000L)
            {
                GBACheck.checkGBA(context); // This method can take a few seconds to run
                
                checkAddress(context);
                
                // A value of 1 means the last address fetch found no valid address, while 2 means
                // it found one. A flag stored by an earlier run still counts here.
                if (MyAccountPersistence.isGBAWrongSim() || MyAccountPersistence.getRequiresE911AddressUpdate() == 1)
                {
                    createNotification(context);
                }
            }
        }
    }

    private void checkAddress(Context context)
    {
        // The fetch is skipped unless the GBA query succeeded (1). It is also skipped once a valid
        // address has been recorded (2), so a valid address is never fetched again.
        if (MyAccountPersistence.isGBASupported() == 1 && MyAccountPersistence.getRequiresE911AddressUpdate() != 2)
        {
            // The flag is reset before the request, so a true value left by an earlier run cannot
            // end this wait at once.
            mCallbackComplete = false;
            
            long start = SystemClock.uptimeMillis();

            DataManager.requestE911Address(this);

            // The loop polls every 250 ms for up to 60 s. On timeout the address flag simply stays
            // as it was.
            while (!mCallbackComplete && SystemClock.uptimeMillis() - start < 60000L)
            {
                Utils.sleep(250);
            }
        }
    }
    
    private static void createNotification(Context context)
    {
        Intent intent = new Intent(context, WiFiCallingPopupActivity.class);
        
        Resources r = context.getResources();
        CharSequence caption = r.getText(R.string.wificalling_notification_title);
        
        Notification note = new Notification(R.drawable.ats_alert_icon, caption, System.currentTimeMillis());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        CharSequence shadeMessage = r.getText(R.string.wificalling_notification_content);
        
        note.setLatestEventInfo(context, caption, shadeMessage, pendingIntent);
        
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id 400012 is the same one that WiFiCallingPopupActivity.turnOffNotification cancels.
        // Posting again with this id replaces any earlier notice.
        mgr.notify(400012, note);
    }

    /**
     * This flag is written by onDataRequestFinished and read by the polling loop in checkAddress.
     * Being volatile, the write is seen by the waiting thread.
     */
    private volatile boolean mCallbackComplete;

    @Override
    public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, DataException exception)
    {
        E911AddressData d = (E911AddressData) data;
        
        // Null data leaves the stored flag unchanged, but the wait still ends early. The exception
        // argument is not consulted.
        if (d != null)
        {
            MyAccountPersistence.setRequiresE911AddressUpdate(d.hasValidAddress() ? 2 : 1);
        }

        mCallbackComplete = true;
    }
    
}
