/*
 * Shows a message usage alert in a popup dialog, using the same dialog and Wi-Fi popup flow as the
 * data alert but with a two-step data request. UsageHandler first asks for display data and keeps
 * it in a static field. It then asks for message usage data and posts a Message only once that
 * second result arrives. getNotificationMessage uses the message data's resolve() value to choose
 * between the exceeded, percent-exceeded and cancelled texts and stamps the matching alert date.
 * The text itself is filled from the stored display data. An error at either step replaces the
 * loading text with the exception's user message.
 */
package com.valsaro.selfhelp.alert;

import android.app.NotificationManager;
import android.app.Service;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.model.UsageAlertDisplayData;
import com.valsaro.selfhelp.data.model.UsageMessagesAlertData;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.utils.WiFiPopup;
import com.valsaro.selfhelp.view.BaseActivity;
import com.valsaro.selfhelp.view.control.PopupDialog;

public class UsageMessageNotification extends AbstractAlertNotification {
	
	private static final int MESSAGE_RECEIVED_ALL_DATA = 111;
	private static final int MESSAGE_ERROR = 112;
	private PopupDialog alertDialog;
	private WiFiPopup mWifiDialog;
	protected String captionText;
	/**
	 * Static, so all instances share it. It is written when the display data arrives and read only
	 * after the message data arrives, which makes its value whatever the latest display request
	 * stored.
	 */
	private static UsageAlertDisplayData usageDisplayData;	
	private CharSequence msgText;
	private UsageHandler usageHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	captionText = getResources().getString(R.string.usage_msg_alert_caption);  	
    	// Shown until handleMessage replaces it with either the alert text or an error.
    	msgText = getResources().getString(R.string.alert_loading);
    	
    	turnOffNotification();
    	
    	// The request waits for the Wi-Fi popup's answer when Wi-Fi is on, and either answer
    	// starts it.
    	if (WiFiMonitor.isWiFiOn()) {
    		mWifiDialog = new WiFiPopup(this, new WiFiPopup.WiFiPopupListener() {
    			
    			@Override
    			public void onWiFiPopupResponse(boolean response) {
    				requestUsageDisplayData();
    			}
    		});
    	} else {
    		requestUsageDisplayData();
    	} 
	}

	private void requestUsageDisplayData(){
		usageHandler = new UsageHandler(this);
		usageHandler.requestData();
		// Built right after the first request starts; dialog updates arrive only through queued
		// handler messages, so alertDialog is set by then.
		alertDialog = PopupDialog.create(this, captionText,
				0, msgText, getResources()
						.getString(R.string.usage_caption_button_goto), null,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						BaseActivity
								.showTab(
										UsageMessageNotification.this,
										"com.valsaro.intent.action.currentactivity");
						finish();
					}
				}, null, new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				}, true);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
    	if (alertDialog != null && alertDialog.isShowing())
    	{
    		// Clearing the listener keeps this dismiss from calling finish() during destruction.
    		alertDialog.setOnDismissListener(null);
    		alertDialog.dismiss();
    	}
    	
    	if (mWifiDialog != null)
    		mWifiDialog.destroy();
    }
	
	/**
	 * Chains two requests: display data, then message usage. Only the second result or an error is
	 * posted to this handler.
	 */
	private class UsageHandler extends Handler implements DataRequest.DataRequestCallback {

		private final UsageMessageNotification ref;

		public UsageHandler(UsageMessageNotification activity) {
			ref = activity;
		}

		public void requestData() {
			DataManager.requestUsageDisplayData(this);
		}

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == MESSAGE_RECEIVED_ALL_DATA) {
				UsageMessagesAlertData usageData = (UsageMessagesAlertData) msg.obj;
				handleUsageMessage(usageDisplayData, usageData);
			} else if (msg.what == MESSAGE_ERROR) {
				// The error text comes from DataException.getUserMessage() and stops the alert
				// text from being built.
				msgText = (CharSequence) msg.obj;
				ref.alertDialog.updateMessage(msgText);
			}
		}

		private void handleUsageMessage(UsageAlertDisplayData usageOverageData,
				UsageMessagesAlertData usageData) {
			// The display data passed on is the static field stored by onDataRequestFinished, not
			// the method parameter.
			msgText = ref.getNotificationMessage(usageDisplayData, usageData);									
			ref.alertDialog.updateMessage(msgText);
		}

		@Override
		public void onDataRequestFinished(DataObject.DataObjectType request,
				DataObject data, DataException exception) {
			Message msg = null;

			if (data != null) {
				// Display data arrives first, then the message usage is requested
				if (request == DataObject.DataObjectType.USAGE_ALERT_DISPLAY_DATA) {
					usageDisplayData = (UsageAlertDisplayData) data;
					DataManager.requestUsageMessages(this);
				} else if (request == DataObject.DataObjectType.USAGE_MESSAGES_ALERT_DATA) {
					msg = Message.obtain(this, MESSAGE_RECEIVED_ALL_DATA, data);
				}
			} else if (exception != null) {
				msg = Message.obtain(this, MESSAGE_ERROR,
						exception.getUserMessage());
			}
			// When the callback has neither data nor an exception, nothing is posted.
			if (msg != null)
				sendMessage(msg);
		}
	}
	
	/*
	 * Overrides necessary to provide notification message for the usage messages alert
	 * @see com.valsaro.selfhelp.alert.AbstractAlertNotification#getNotificationMessage(com.valsaro.selfhelp.data.DataObject, com.valsaro.selfhelp.data.DataObject)
	 */

	@Override
	protected CharSequence getNotificationMessage(
			DataObject displayData,
			DataObject usagedata) {
		
		final UsageAlertDisplayData usageDisplayData = (UsageAlertDisplayData) displayData;
		final UsageMessagesAlertData usageData = (UsageMessagesAlertData)usagedata;
		String results;
		
		// usageData only supplies the branch and receives the alert date; all wording comes from
		// usageDisplayData. The default branch stamps no date.
		switch (usageData.resolve()) {
		case 120:
			results = getExceededNotificationString(usageDisplayData);
			usageData.setExceededAlertDate();
			break;
		case 140:
			results = getPercentExceededNotificationString(usageDisplayData);
			usageData.setPercentExceededAlertDate();
			break;
		default:
			results = getCancelledNotificationString(usageDisplayData);
			break;
		}

		// Resource strings are parsed as HTML before being placed in the dialog.
		CharSequence seq = Html.fromHtml(results);
		return seq;
		
	}
	
	/**
	 * Determine what type of string to return in the case of an exceeded message plan.
	 * @param usageOverageData
	 * @return a String message set that is used to set the users message on the app. 
	 */
	private String getExceededNotificationString(UsageAlertDisplayData usageOverageData) {
		String results;
		// false puts the "75%" argument last in the format call instead of first.
		final boolean isPercentExceededFormat = false;
		
		if ( usageOverageData.hasMessagesOverage() ) {
			final int stringId = R.string.usage_messages_reminder_hard_overage;
			results = showOverageMessagesMessage(usageOverageData, stringId, isPercentExceededFormat);
		} 
		else {
			final int stringId = R.string.usage_messages_reminder_hard;
			results = showMessagesMessage(usageOverageData, 
					stringId, isPercentExceededFormat);
		}
			
		return results;		
	}	
	
	/**
	 * Determine what type of string to set for a percent exceeded plan.
	 * @param usageOverageData
	 * @return The String message to be set on the app for the user when a percent exceeded plan is noticed.
	 */
	private String getPercentExceededNotificationString(UsageAlertDisplayData usageOverageData) {
		// true makes "75%" the first format argument, ahead of the usage values.
		final boolean isPercentExceededFormat = true;
		String results;
		
		if ( usageOverageData.hasMessagesOverage() ) {
			final int stringId = R.string.usage_messages_reminder_soft_overage;
			results = showOverageMessagesMessage(usageOverageData, 
					stringId, isPercentExceededFormat);
		} 
		else {
			final int stringId = R.string.usage_messages_reminder_soft;
			results = showMessagesMessage(usageOverageData, stringId, 
					isPercentExceededFormat);
		}		
		
		return results;			
	}
	
	/**
	 * Determine what type of string to set when no message alert applies.
	 * @param usageOverageData
	 * @return The String message to be set on the app for the user when no alert applies.
	 */
	private String getCancelledNotificationString(UsageAlertDisplayData usageOverageData) {
		// The expired texts use the same argument order as the exceeded texts, with "75%" last.
		final boolean isPercentExceededFormat = false;
		String results;
		
		if ( usageOverageData.hasMessagesOverage() ) {
			final int stringId = R.string.usage_messages_reminder_expired_overage;
			results = showOverageMessagesMessage(usageOverageData, 
					stringId, isPercentExceededFormat);
		} 
		else {
			final int stringId = R.string.usage_messages_reminder_expired;
			results = showMessagesMessage(usageOverageData, 
					stringId, isPercentExceededFormat);
		}		
		
		return results;			
	}
	
	/**
	 * Show message info that provides actual messages used and messages remaining
	 * @param usageOverageData
	 */
	private String showMessagesMessage(UsageAlertDisplayData usageOverageData,
			final int stringId, boolean isPercentExceededFormat) {
		String usageText;
		// Format arguments in percent format are "75%", total, next bill cycle start, as-of time,
		// used and remaining; otherwise they are the same five values followed by "75%". Each
		// resource string must reference its slots in the order that its format flag produces.
		final String msgValueBundle = usageOverageData.getTotalMessages();
		final String messagesStart = usageOverageData.getNextBillCycleStartDate();
		final String timeAsOf = usageOverageData.getAsOfTime();
		final String usedMessages = usageOverageData.getMessagesAmountUsed();
		final String remaining = usageOverageData.getMessagesAmountRemaining();
		final String valuesToFormat = getResources().getString(stringId);

		if(isPercentExceededFormat) {
			usageText = String.format(valuesToFormat, "75%", msgValueBundle, messagesStart, timeAsOf, usedMessages, remaining);
		} else {
			usageText = String.format(valuesToFormat, msgValueBundle, messagesStart, timeAsOf, usedMessages, remaining, "75%");
		}
		
		return usageText;
	}
	
	private String showOverageMessagesMessage(UsageAlertDisplayData usageOverageData,
			final int stringId, boolean isPercentExceededFormat) {
		final String msgValueBundle = usageOverageData.getTotalMessages();
		final String messagesStart = usageOverageData.getNextBillCycleStartDate();
		final String timeAsOf = usageOverageData.getAsOfTime();
		final String usedMessages = usageOverageData.getMessagesAmountUsed();
		// Same getter as msgValueBundle, so the total appears in two argument slots.
		final String totalMessages = usageOverageData.getTotalMessages();
		final String overMessages = usageOverageData.getMessagesOverage();
		final String valuesToFormat = getResources().getString(stringId);

		String usageText;
		// The percent format puts "75%" first and is followed by six values; the other format
		// appends "75%" as the eighth argument.
		if(isPercentExceededFormat) {
			usageText = String.format(valuesToFormat, "75%", msgValueBundle, messagesStart, timeAsOf, usedMessages,
					totalMessages, overMessages);
		} else {
			usageText = String.format(valuesToFormat, msgValueBundle, messagesStart, timeAsOf, usedMessages, totalMessages, overMessages, "75%");
		}
		
		return usageText;
	}

	/**
	 * Turn off notification alert for messages should we forget to kill it
	 */
	public void turnOffNotification() {
		final NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		// Cancels the notification with id 400001; nothing happens if it is not showing.
		notificationManager.cancel(400001);
	}		
	
	 
}
