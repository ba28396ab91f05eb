package com.valsaro.pr.mytmobile.listeners;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.RichSmsManager;

/**
 * Listener for RichSMS. Passes the body of incoming SMS on and, if it was handled,
 * stores the SMS as read in the inbox.
 * 
 */
public class RichSmsListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Exceptions are logged and swallowed; a failure before abortBroadcast lets the SMS reach
        // other receivers.
        try {
            DebugLog.debug(this.getClass().getSimpleName() + ".onReceive(): Received SMS Intent.");

            // ---get the SMS message passed in---
            Bundle bundle = intent.getExtras();
            SmsMessage[] messages = null;
            if (bundle == null) {
                DebugLog.debug(this.getClass().getSimpleName() +
                        "onReceive(): Received empty SMS.");
            } else {
                // ---retrieve the SMS message received---
                Object[] pdus = (Object[]) bundle.get("pdus");
                // One SmsMessage per PDU; bodies are joined in PDU order.
                messages = new SmsMessage[pdus.length];
                DebugLog.debug(this.getClass().getSimpleName() + ".onReceive(): Got SMS.");

                // Extract message's body and phone number
                StringBuffer messageBody = new StringBuffer();
                String address = null;
                for (int i = 0; i < messages.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    messageBody.append(messages[i].getMessageBody());
                    // Overwritten on each pass, so the sender of the last PDU is kept.
                    address = messages[i].getOriginatingAddress();
                }

                // Check if sms is offer message
                if (RichSmsManager.getInstance().handleMessage(messageBody.toString())) {
                    DebugLog.debug(this.getClass().getSimpleName() + ".onReceive(): Handled SMS.");
                    // Set SMS as handled to do not show it to end user
                    this.abortBroadcast();

                    // Save SMS to inbox
                    ContentValues values = new ContentValues();
                    // The copy is stored as already read.
                    values.put("address", address);
                    values.put("read", true);
                    values.put("body", messageBody.toString());
                    Uri newSMsUri = context.getContentResolver()
                            .insert(Uri.parse("content://sms/inbox"), values);
                    // The row id is the last path segment of the URI returned by the insert.
                    ContentValues updateValues = new ContentValues();
                    updateValues.put("read", true);
                    context.getContentResolver().update(Uri.parse("content://sms/inbox"),
                            updateValues,
                            "_id=" + newSMsUri.getLastPathSegment(), null);
                } else {
                    DebugLog.debug(this.getClass().getSimpleName() +
                            ".onReceive(): SMS wasn't handled.");
                }
            }
        } catch (Exception e) {
            DebugLog.error(e, this.getClass().getSimpleName() + ".onReceive(): Failed.");
        }
    }
}
