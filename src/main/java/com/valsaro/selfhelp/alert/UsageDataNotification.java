/*
 * Shows a data usage alert in a popup dialog. On creation it cancels the posted notification,
 * waits for an answer to a Wi-Fi popup if Wi-Fi is on, then requests usage data and opens a dialog
 * that shows a loading text. UsageHandler receives the request callback and wraps the result in a
 * Message. When that message is handled, the dialog text is replaced with either the error text or
 * the message built by getNotificationMessage. getNotificationMessage picks a string by the value
 * resolve() returns and records the matching alert date on the data object.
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
import com.valsaro.selfhelp.data.model.UsageDataAlertData;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.utils.WiFiPopup;
import com.valsaro.selfhelp.view.BaseActivity;
import com.valsaro.selfhelp.view.control.PopupDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UsageDataNotification extends AbstractAlertNotification {
	
	private static final int MESSAGE_RECEIVED_ALL_DATA = 111;
	private static final int MESSAGE_ERROR = 112;
	private PopupDialog alertDialog;
	private WiFiPopup mWifiDialog;
	private String captionText;
	private CharSequence msgText;
	private UsageHandler usageHandler;
	/**
	 * A month without padding and a day padded to two digits, so March 5 formats as "3/05"; the
	 * date is taken in the device's default time zone because Calendar.getInstance() is used.
	 */
	private final SimpleDateFormat DATE_FORMAT_MMDD = new SimpleDateFormat("M/dd");

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	captionText = getResources().getString(R.string.data_usage_alert_caption);    	
    	// The loading text stays in the dialog until the handler replaces it with the alert
    	// message or the error text.
    	msgText = getResources().getString(R.string.alert_loading);
    	
    	turnOffNotification();
    	
    	// When Wi-Fi is on, the request waits for the popup's answer; both true and false lead to
    	// the same request.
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

	/**
	 * The request starts before the dialog is built, but results reach the dialog only through
	 * handleMessage on the handler's queue, so alertDialog is already assigned by the time it is
	 * updated.
	 */
	private void requestUsageDisplayData(){
		usageHandler = new UsageHandler(this);
		usageHandler.requestData();
		// The goto button opens the current-activity tab and then finishes; any dismissal also
		// finishes.
		alertDialog = PopupDialog.create(this, captionText,
				0, msgText, getResources()
						.getString(R.string.usage_caption_button_goto), null,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						BaseActivity
								.showTab(
										UsageDataNotification.this,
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
    		// The listener is cleared first so that this dismiss does not call finish() again
    		// while the activity is being destroyed.
    		alertDialog.setOnDismissListener(null);
    		alertDialog.dismiss();
    	}
    	
    	if (mWifiDialog != null)
    		mWifiDialog.destroy();
    }
	
	/**
	 * Bridges the data callback onto this handler's thread: onDataRequestFinished only posts a
	 * Message, and handleMessage does all dialog updates.
	 */
	private class UsageHandler extends Handler implements DataRequest.DataRequestCallback {

		private final UsageDataNotification ref;

		public UsageHandler(UsageDataNotification activity) {
			ref = activity;
		}

		public void requestData() {
			DataManager.requestUsageData(this);						
			
		}

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == MESSAGE_RECEIVED_ALL_DATA) {
				UsageDataAlertData usageData = (UsageDataAlertData) msg.obj;
				handleUsageMessage(usageData);
			} else if (msg.what == MESSAGE_ERROR) {
				// On failure, the user message from the DataException replaces the loading text,
				// and the alert text is never built.
				msgText = (CharSequence) msg.obj;
				ref.alertDialog.updateMessage(msgText);
			}
		}

		private void handleUsageMessage(UsageDataAlertData usageData) {
			msgText = ref.getNotificationMessage(null, usageData);									
			ref.alertDialog.updateMessage(msgText);
		}

		@Override
		public void onDataRequestFinished(final DataObject.DataObjectType request,
				DataObject data, DataException exception) {
			Message msg = null;

			if (data != null) {
				msg = Message.obtain(this, MESSAGE_RECEIVED_ALL_DATA, data);
			} else if (exception != null) {
				msg = Message.obtain(this, MESSAGE_ERROR,
						exception.getUserMessage());
			}
			// If the callback brings neither data nor an exception, nothing is posted and the
			// dialog keeps the loading text.
			if (msg != null)
				sendMessage(msg);
		}
	}
	
	/*
	 * Overrides necessary to provide notification message for the usage data alert
	 * @see com.valsaro.selfhelp.alert.AbstractAlertNotification#getNotificationMessage(com.valsaro.selfhelp.data.DataObject, com.valsaro.selfhelp.data.DataObject)
	 */

	@Override
	protected CharSequence getNotificationMessage(
			DataObject notused,
			DataObject usagedata) {
		
		final UsageDataAlertData usageData = (UsageDataAlertData)usagedata;
		String result;
		
		// Each listed case builds its text first and then stamps the matching alert date on
		// usageData. Any other value shows the cancelled string and stamps no date.
		switch (usageData.resolve()) {
		case 140:
			result = getPercentNotificationString(usageData);
			usageData.setPercentExceededAlertDate();
			break;
		case 120:
			result = getExceededNotificationString(usageData);
			usageData.setExceededAlertDate();
			break;
		case 160:
			result = getExpiringNotificationString(usageData);
			usageData.setExpiringAlertDate();
			break;
		case 180:
			result = getNearThrottleLimitNotificationString(usageData);
			usageData.setNearThrottleLimitAlertDate();
			break;
		case 190:
			result = getThrottledNotificationString(usageData);
			usageData.setThrottledAlertDate();
			break;
		default:
			result = getResources().getString(R.string.data_usage_notification_cancelled);
		}
		
		// The resource strings are parsed as HTML. An empty result, for example a plan that is
		// neither prepaid nor postpaid, yields empty text.
		CharSequence seq = Html.fromHtml(result);
		return seq;
		
	}

	/**
	 * Prepaid fills three slots (80, the effective date as M/dd, and the plan name), while
	 * postpaid fills only 80. With an effective date of July 9, a prepaid plan gets "7/09".
	 */
	private String getPercentNotificationString(UsageDataAlertData usageData) {
		String result = "";

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(usageData.getDataEffectiveDate());
		final String effDate = DATE_FORMAT_MMDD.format(cal.getTime());

		if (usageData.isPrePaid()) {
			result = getResources().getString(R.string.data_usage_notification_prepaid_percent);
			result = String.format(result, 80, effDate, usageData.getPlanName());
		} else if (usageData.isPostPaid()) {
			result = getResources().getString(R.string.data_usage_notification_postpaid_percent);
			result = String.format(result,80);
		}

		return result;
	}

	/**
	 * Only prepaid inserts the plan name; postpaid uses its resource string as is, and any other
	 * plan gives "".
	 */
	private String getExceededNotificationString(UsageDataAlertData usageData) {
		String result = "";

		if (usageData.isPrePaid()) {
			result = getResources().getString(R.string.data_usage_notification_prepaid_exceeded);
			result = String.format(result, usageData.getPlanName());
		} else if (usageData.isPostPaid()) {
			result = getResources().getString(R.string.data_usage_notification_postpaid_exceeded);
		}

		return result;
	}

	/**
	 * Only prepaid plans get text, formatted with the plan name followed by the expiration date as
	 * M/dd; otherwise the result is "".
	 */
	private String getExpiringNotificationString(UsageDataAlertData usageData) {
		String result = "";

		if (usageData.isPrePaid()) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(usageData.getDataExpirationDate());
			final String expDate = DATE_FORMAT_MMDD.format(cal.getTime());
			result = getResources().getString(R.string.data_usage_notification_prepaid_expiring);
			result = String.format(result, usageData.getPlanName(), expDate);
		}

		return result;
	}

	/**
	 * Only postpaid plans get text here; for any other plan the dialog ends up empty.
	 */
	private String getNearThrottleLimitNotificationString(
			UsageDataAlertData usageData) {
		String result = "";

		if (usageData.isPostPaid()) {
			result = getResources().getString(R.string.data_usage_notification_postpaid_near_throttle_limit);
		}

		return result;
	}

	private String getThrottledNotificationString(UsageDataAlertData usageData) {
		String result = "";

		if (usageData.isPostPaid()) {
			result = getResources().getString(R.string.data_usage_notification_postpaid_throttled);
		}

		return result;
	}

	/**
	 * Turn off notification alert for data should we forget to kill it
	 */
	public void turnOffNotification() {
		final NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		// Cancels the notification with id 400004; NotificationManager.cancel does nothing if no
		// such notification is showing.
		notificationManager.cancel(400004);
	}		
	
	 
}
