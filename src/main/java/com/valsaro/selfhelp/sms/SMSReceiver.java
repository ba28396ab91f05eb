package com.valsaro.selfhelp.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.valsaro.selfhelp.alert.AlertService;

/**
 * Handles both plain and data SMS broadcasts, and the intent action picks the path.
 */
public class SMSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) return;
		
		try {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Each PDU is handled on its own, so a tag is found only when it lies entirely
				// within one part.
				Object[] obj = (Object[]) bundle.get("pdus");
				if (obj != null) {
					for (Object pdu : obj) {
						SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
						if (message != null) {
							// If we receive a SMS Message, attempt to parse the SMS 
							// message looking for hints regarding the alert
							if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
								processTextMessage(context, message);
							
							// If a binary message is received by this receiver, pass along to the 
							// binary sms service to process the message
							} else if ("android.intent.action.DATA_SMS_RECEIVED".equals(intent.getAction())) {							
								// Pass the message to the BinarySMSService for processing
							    Bundle b = new Bundle();
							    // The user data bytes are decoded with the platform default
							    // charset into the JSON text that BinarySMSService parses.
							    b.putString(BinarySMSService.MESSAGE, new String(message.getUserData()));
							    Intent intentSMSService = new Intent(context, BinarySMSService.class);
							    intentSMSService.putExtras(b);
							    context.startService(intentSMSService);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	private void processTextMessage(Context context, SmsMessage message) {
		// Get the SMS message, parse out hints for what alert was generated
		String from = message.getOriginatingAddress();
		String text = message.getMessageBody();
		// Only messages from sender "456" are examined; a null sender or body is skipped.
		if (from != null && text != null && from.equals("456")) {
			// These tags are tested before "[161]", so a body with both kinds raises only this
			// alert.
			if (text.contains("[163]") || text.contains("[164]")) {				
				// Throttled alert
				Intent intentAlert = new Intent(context, AlertService.class);
			    intentAlert.putExtra("com.valsaro.selfhelp.ALERT.CLIENT", 9);
			    context.startService(intentAlert);
	
			} else if (text.contains("[161]")) {				
				// Upsell alert
				Intent intentAlert = new Intent(context, AlertService.class);
			    intentAlert.putExtra("com.valsaro.selfhelp.ALERT.CLIENT", 8);
			    context.startService(intentAlert);
			}
		}
	}
}
