/*
 * Shows a usage-limit popup. On creation it cancels a status-bar notification and, when Wi-Fi is
 * on, waits for the Wi-Fi popup's answer. It then opens a dialog with a loading message and
 * fetches data in two chained requests. UsageHandler receives both callbacks and keeps the display
 * data in a static field. Only the usage-minutes result, or an error, is posted back to the
 * handler, which builds the final text through getNotificationMessage and replaces the dialog's
 * message.
 */
package com.valsaro.selfhelp.alert;

import android.app.NotificationManager;
import android.content.Context;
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
import com.valsaro.selfhelp.data.model.UsageMinutesAlertData;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.utils.WiFiPopup;
import com.valsaro.selfhelp.view.BaseActivity;
import com.valsaro.selfhelp.view.control.PopupDialog;

/**
 * This class is the usage alert popup that appears when user exceeds Usage Limit.
 * 
 */
public class UsageMinutesNotification extends AbstractAlertNotification {
	/**
	 * Created anew on each requestUsageDisplayData call; it is both the data callback and the
	 * Handler that moves results onto the thread it was created on.
	 */
	private UsageHandler usageHandler;
	private PopupDialog alertDialog;
	/**
	 * Set only when Wi-Fi was on at creation, so onDestroy knows whether there is a popup to
	 * release.
	 */
	private WiFiPopup mWifiDialog;
	private static final int MESSAGE_RECEIVED_ALL_DATA = 111;
	private static final int MESSAGE_ERROR = 112;
	private String captionText;
	private CharSequence msgText;
	/**
	 * Static, so it is shared by all instances and outlives the activity; the first request's
	 * callback writes it and handleMessage reads it when the second result arrives.
	 */
	private static UsageAlertDisplayData usageDisplayData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		captionText = getResources().getString(R.string.usage_alert_caption);
		msgText = getResources().getString(R.string.alert_loading);
		// Clearing the notification first removes it whether or not the data requests later
		// succeed.
		turnOffNotification();
		
		// With Wi-Fi on, the data request waits until the user answers the Wi-Fi popup; the answer
		// itself is ignored and the request runs either way.
		if(WiFiMonitor.isWiFiOn()) {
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

	private void requestUsageDisplayData() {
		// The handler must exist before requestData because it is the callback; the dialog opens
		// with the loading text held in msgText and is updated later through handleMessage.
		usageHandler = new UsageHandler(this);
		usageHandler.requestData();
		alertDialog = PopupDialog.create(this, captionText, 0, msgText, getResources().getString(R.string.usage_caption_button_goto),
				null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The go-to button opens the current-activity tab and then closes this
						// popup.
						BaseActivity.showTab(UsageMinutesNotification.this, "com.valsaro.intent.action.currentactivity");
						finish();
					}
				}, null, new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// Any dismissal of the dialog ends the activity.
						finish();
					}
				}, true);
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (alertDialog != null && alertDialog.isShowing()) {
			// The listener is removed first so that dismissing here does not call finish() again
			// on an activity already being destroyed.
			alertDialog.setOnDismissListener(null);
			alertDialog.dismiss();
		}
		
		if(mWifiDialog != null) {
			mWifiDialog.destroy();
		}
	}
	
	public void turnOffNotification(){
		NotificationManager mNotificationMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// NotificationManager.cancel does nothing when no notification with this id is showing.
		mNotificationMgr.cancel(400000);
	}

	/**
	 * Chained flow: display data is stored in the static field and triggers requestUsageMinutes;
	 * only the minutes result or an error text is posted as a Message. It holds an explicit
	 * reference to the activity for dialog access.
	 */
	private class UsageHandler extends Handler implements DataRequest.DataRequestCallback {
		private final UsageMinutesNotification ref;
	
		public UsageHandler(UsageMinutesNotification activity) {
			ref = activity;
		}
	
		public void requestData() {
			DataManager.requestUsageDisplayData(this);
		}
	
		@Override
		public void handleMessage(Message msg) {
			// Runs on the handler's thread, so dialog updates happen there rather than on the data
			// callback's thread.
			if (msg.what == MESSAGE_RECEIVED_ALL_DATA) {
				UsageMinutesAlertData usageData = (UsageMinutesAlertData) msg.obj;
				// Uses the static display data stored by the first callback.
				handleUsageMessage(usageDisplayData, usageData);
			} else if (msg.what == MESSAGE_ERROR) {
				// Replacing msgText keeps the error as the current message text.
				msgText = (CharSequence) msg.obj;
				ref.alertDialog.updateMessage(msgText);
			} 
		}
	
		private void handleUsageMessage(UsageAlertDisplayData usageOverageData, UsageMinutesAlertData usageData) {
			msgText = ref.getNotificationMessage(usageDisplayData, usageData);
			ref.alertDialog.updateMessage(msgText);
		}
	
		@Override
		public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, DataException exception) {
			Message msg = null;
	
			if (data != null) {
				if (request == DataObject.DataObjectType.USAGE_ALERT_DISPLAY_DATA) {
					// Stored before the second request is made, so it is available when the
					// minutes result is handled.
					usageDisplayData = (UsageAlertDisplayData) data;
					DataManager.requestUsageMinutes(this);
				} else if (request == DataObject.DataObjectType.USAGE_MINUTES_ALERT_DATA) {
					msg = Message.obtain(this, MESSAGE_RECEIVED_ALL_DATA, data);
				}
			} else if (exception != null) {
				msg = Message.obtain(this, MESSAGE_ERROR, exception.getUserMessage());
			}
	
			if (msg != null) {
				sendMessage(msg);
			}
		}
	}

	@Override
	protected CharSequence getNotificationMessage(DataObject displayData, DataObject mdata) {
		String results;
		UsageAlertDisplayData usageDisplayData = (UsageAlertDisplayData) displayData;
		UsageMinutesAlertData usageData = (UsageMinutesAlertData) mdata;
		
		switch (usageData.resolve()) {
		case 120:
			results = getExceededNotificationString(usageDisplayData);
			// Remember when this alert was sent to the User
			usageData.setExceededAlertDate();
			break;

		case 140:
			results = getPercentExceededNotificationString(usageDisplayData);
			// Remember when this alert was sent to the User
			usageData.setPercentExceededAlertDate();
			break;
		default:
			// any other state shows the expired message
			results = getCancelledNotificationString(usageDisplayData);
			break;
		}
		// The templates may carry HTML markup, which fromHtml turns into styled text for the
		// dialog.
		CharSequence seq = Html.fromHtml(results);
		return seq;
	}

	private String getExceededNotificationString(UsageAlertDisplayData usageOverageData) {
		String results;
		int stringId;
		boolean isPercentExceededFormat = false;

		// Plans with an overage use a template that also takes the overage amount; the others use
		// the remaining-minutes template.
		if (usageOverageData.hasMinutesOverage()) {
			stringId = R.string.usage_minutes_reminder_hard_overage;
			results = showOverageMinutesMessage(usageOverageData, stringId, isPercentExceededFormat);
		} else {
			stringId = R.string.usage_minutes_reminder_hard;
			results = showMinutesMessage(usageOverageData, stringId, isPercentExceededFormat);
		}

		return results;

	}

	private String getPercentExceededNotificationString(UsageAlertDisplayData usageOverageData) {
		String results;
		boolean isPercentExceededFormat = true;
		int stringId;

		if (usageOverageData.hasMinutesOverage()) {
			stringId = R.string.usage_minutes_reminder_soft_overage;
			results = showOverageMinutesMessage(usageOverageData, stringId, isPercentExceededFormat);
		} else {
			stringId = R.string.usage_minutes_reminder_soft;
			results = showMinutesMessage(usageOverageData, stringId, isPercentExceededFormat);
		}

		return results;
	}

	private String getCancelledNotificationString(UsageAlertDisplayData usageOverageData) {
		String results;
		int stringId;
		boolean isPercentExceededFormat = false;

		if (usageOverageData.hasMinutesOverage()) {
			stringId = R.string.usage_minutes_reminder_expired_overage;
			results = showOverageMinutesMessage(usageOverageData, stringId, isPercentExceededFormat);
		} else {
			stringId = R.string.usage_minutes_reminder_expired;
			results = showMinutesMessage(usageOverageData, stringId, isPercentExceededFormat);
		}

		return results;
	}

	/**
	 * Argument order depends on the format: percent templates take percentUsed first, the others
	 * get it last, where String.format ignores it if the template has no slot for it. The limit is
	 * passed twice, and the overage amount follows the second copy.
	 */
	private String showOverageMinutesMessage(UsageAlertDisplayData usageOverageData, int stringId, boolean isPercentExceededFormat) {
		String results;
		String amtOverage;
		String amtUsed;
		String asOfTime;
		String minutesLimit;
		String planName;
		String minutesStart;
		String percentUsed = "75%";

		planName = usageOverageData.getPlanName();
		minutesLimit = usageOverageData.getTotalMinutes();
		minutesStart = usageOverageData.getNextBillCycleStartDate();
		asOfTime = usageOverageData.getAsOfTime();
		amtUsed = usageOverageData.getMinutesAmountUsed();
		minutesLimit = usageOverageData.getTotalMinutes();
		amtOverage = usageOverageData.getMinutesOverage();

		String valuesToFormat = getResources().getString(stringId);
		if (isPercentExceededFormat) {
			results = String.format(valuesToFormat, percentUsed, planName, minutesLimit, minutesStart, asOfTime, amtUsed, minutesLimit, amtOverage);
		} else {
			results = String.format(valuesToFormat, planName, minutesLimit, minutesStart, asOfTime, amtUsed, minutesLimit, amtOverage, percentUsed);
		}

		return results;
	}

	/**
	 * Same layout as the overage version, but without the second limit; the last data argument is
	 * the remaining minutes, held in amtOverage.
	 */
	private String showMinutesMessage(UsageAlertDisplayData usageOverageData, int stringId, boolean isPercentExceededFormat) {
		String results;
		String amtOverage;
		String amtUsed;
		String asOfTime;
		String minutesLimit;
		String planName;
		String minutesStart;
		String percentUsed = "75%";

		planName = usageOverageData.getPlanName();
		minutesLimit = usageOverageData.getTotalMinutes();
		minutesStart = usageOverageData.getNextBillCycleStartDate();
		asOfTime = usageOverageData.getAsOfTime();
		amtUsed = usageOverageData.getMinutesAmountUsed();
		amtOverage = usageOverageData.getMinutesAmountRemaining();

		String valuesToFormat = getResources().getString(stringId);
		if (isPercentExceededFormat) {
			results = String.format(valuesToFormat, percentUsed, planName, minutesLimit, minutesStart, asOfTime, amtUsed, amtOverage);
		} else {
			results = String.format(valuesToFormat, planName, minutesLimit, minutesStart, asOfTime, amtUsed, amtOverage, percentUsed);
		}

		return results;

	}
}
