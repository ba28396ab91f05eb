package com.valsaro.pr.mytmobile.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.ArrayList;

import unnamed.ActivityHelper;
import unnamed.BinarySmsTriggerListener;
import unnamed.DebugConfig;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

/**
 * Listener of Binary SMS messages.
 * 
 * 
 */
public class BinarySMSListener extends BroadcastReceiver {

    /**
     * Static, so registrations outlive any single receiver instance; addListener rejects null and
     * duplicates.
     */
    private static ArrayList<BinarySmsTriggerListener> listeners = new ArrayList<BinarySmsTriggerListener>();

    /**
     * Adds new listener for incoming binary SMS messages
     * 
     * @param listener
     *            to be added for notification about incoming sms messages
     */
    public static void addListener (BinarySmsTriggerListener listener) {
        if ((listener != null) && !listeners.contains(listener))
            listeners.add(listener);
    }

    /**
     * Notify listeners about binary SMS messages
     * 
     * @param message
     *            SMS message text to dispatch
     * @return true if at least one listener processed message
     */
    private static boolean dispatchToListeners(String message) {
        // dispatch SMS to ALL listeners
        BinarySmsTriggerListener[] listenerList = listeners.toArray(new BinarySmsTriggerListener[0]);
        boolean processed = false;
        // Iterates a copy; every listener is called even after one returns true, since |= does not
        // short-circuit.
        for (int i = 0; i < listenerList.length; i++) {
            processed |= listenerList[i].onTriggerReceived(message);
        }

        return processed;
    }

    /**
     * Listen to incoming Binary SMS list and propagate an event about new SMS for extraction purposes
     *
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any failure, including malformed PDUs, is logged and swallowed so onReceive never
        // throws.
        try {
            DebugLog.debug(this.getClass().getSimpleName() + "onReceive(): 1. Message is recieved.");

            // ---get the SMS message passed in---
            Bundle bundle = intent.getExtras();

            // In test mode a built-in sample PDU is processed instead of the received one
            if (DebugConfig.isTestMode()) {
                // In test mode the built-in PDU is dispatched and the received bundle is ignored.
                byte[] binarySMSHexBytes = ActivityHelper.hexToBytes(
                        "07912160130300F411000A9124353872840004AA6F7B22766572223A2231222C226964223A2241544D4F5F32303132222C2241544D4F5F4E6F74696679223A224261646765222C2241544D4F5F4D73675F54797065223A2243617265222C224F666665725F4944223A22544553545F3838383935222C2254726967676572223A2259227D");
                byte[] bytesOfBody = SmsMessage.createFromPdu(binarySMSHexBytes).getUserData();
                String triggerId = "";
                int len = bytesOfBody.length;
                for (int i = 0; i < len; i++) {
                    // Each byte is cast to char with sign extension, so byte 0x80 becomes char
                    // U+FF80, not U+0080.
                    triggerId += Character.toString((char) bytesOfBody[i]);
                }

                DebugLog.debug(this.getClass().getSimpleName() + ".onReceive(): Received TEST trigger: "
                        + triggerId);
                dispatchToListeners(triggerId);
            }

            else if (bundle == null) {
                DebugLog.debug(this.getClass().getSimpleName() + "onReceive(): 2. No data received.");
            }

            // If there are proper data
            else {
                DebugLog.debug(this.getClass().getSimpleName()
                        + "onReceive(): 2. Message bundle is not null.");

                // ---retrieve the SMS message received---
                Object[] pdus = (Object[]) bundle.get("pdus");
                DebugLog.debug(this.getClass().getSimpleName()
                        + "onReceive(): 3. Binary PDUs are extracted, quantity: "
                        + (pdus != null ? pdus.length : "null") + ".");
                // One SmsMessage per PDU; a multipart message arrives as several PDUs in order.
                SmsMessage[] messages = new SmsMessage[pdus.length];

                // user data of all PDUs is joined into one trigger
                String triggerId = "";
                DebugLog.debug(this.getClass().getSimpleName() + "onReceive(): 4. Sart processing PDU" +
                        " objects");
                for (int i = 0; i < messages.length; i++) {
                    // Build SMSMessage from PDU object
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    DebugLog.debug(this.getClass().getSimpleName() +
                            "onReceive(): 5. Created SmsMessage object from PDU");

                    byte[] bytesOfBody = messages[i].getUserData();
                    DebugLog.debug(this.getClass().getSimpleName() +
                            "onReceive(): 6. Retrieved userData from SMSMEssage: " +
                            (bytesOfBody != null ? bytesOfBody.toString() : "null"));

                    // A PDU without user data adds nothing to the trigger.
                    if (bytesOfBody != null) {
                        int len = bytesOfBody.length;
                        for (int j = 0; j < len; j++) {
                            triggerId += Character.toString((char) bytesOfBody[j]);
                        }
                        DebugLog.debug(this.getClass().getSimpleName() + ".onReceive(): 7." +
                                " Received trigger: " + triggerId);
                    }
                }
                // Dispatch happens once, after all PDUs are joined, even if the joined trigger is
                // empty.
                boolean processed = dispatchToListeners(triggerId);

                DebugLog.debug(this.getClass().getSimpleName() +
                        ".onReceive(): 8. Aborting broadcast");

                // if message was processed, abort it
                if (processed && isOrderedBroadcast()) {
                    this.abortBroadcast();
                }
            }
        } catch (Exception e) {
            DebugLog.error(e, this.getClass().getSimpleName() + "onReceive(): Failed.");
        }
    }
}
