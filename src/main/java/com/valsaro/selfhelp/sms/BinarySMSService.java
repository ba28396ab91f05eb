/*
 * Takes a message string from an intent extra, parses it as JSON, and for version 1 payloads posts
 * one of two status-bar notifications. onHandleIntent checks the input and dispatches on the
 * version. processBinaryMessage_v1 matches the id and the command case-insensitively.
 * createNotification builds an auto-cancelling notification that opens UsageDataNotification when
 * tapped. Any exception during parsing or posting is logged and dropped, and unknown versions, ids
 * or commands are ignored without logging.
 */
package com.valsaro.selfhelp.sms;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.alert.UsageDataNotification;
import com.valsaro.selfhelp.utils.Utils;

import org.json.JSONObject;

public class BinarySMSService extends IntentService {

	private static final String BSMS_VERSION = "ver";
	private static final String BSMS_ID = "id";
	private static final String BSMS_COMMAND = "cmd";
	
	private static final String BSMS_ID_MYACCT = "TMO_MYACCT";
	
	private static final String BSMS_COMMAND_ALERT_THROTTLE_UPSELL = "ALERT_THROTTLE_UPSELL";
	private static final String BSMS_COMMAND_ALERT_THROTTLE_THROTTLED = "ALERT_THROTTLE_THROTTLED";

	/**
	 * SMSReceiver fills this extra with the SMS user data, converted to a String.
	 */
	public static final String MESSAGE = "com.valsaro.selfhelp.Message";
	
	public BinarySMSService() {
		super("BinarySMSService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		
		Bundle bundle = intent.getExtras();
		if (bundle == null) return;

		String message = bundle.getString(MESSAGE);
		// A missing or blank message returns before JSON parsing, so nothing is logged for it.
		if (!Utils.isNotBlank(message)) return;
		
		String jsonData = new String(message);
		try {
			JSONObject json = new JSONObject(jsonData);
			// A payload without a "ver" key is ignored silently; a "ver" value that is not an
			// integer makes getInt throw, and the catch below logs it.
			if (json.has(BSMS_VERSION)) {
				int ver = json.getInt(BSMS_VERSION);
				switch (ver) {
					case 1:
						// Only version 1 is handled; for example, "ver":2 falls to default and
						// does nothing.
						processBinaryMessage_v1(MyAccountApplication.getContext(), json);
						break;
					default:
						break;
				}
			}
		} catch (Exception ex) {
			Log.e("BinarySMSService", "Unable to process data message", ex);
		}
	}

	
	/**
	 * Create a notification based on the binary SMS received.
	 * 
	 * Sample dummy SMS:
	 * 
	 *   {"ver":1,"msgdata":"Sample message","id":"TMO_MYACCT",
	 *   "cmd":"ALERT_THROTTLE_UPSELL"}
	 *   {"ver":1,"msgdata":"Sample message","id":"TMO_MYACCT",
	 *   "cmd":"ALERT_THROTTLE_THROTTLED"}
	 * 
	 * @param context
	 * @param json
	 */
	private void processBinaryMessage_v1(Context context, JSONObject json) 
			throws Exception {
		
		if (!json.has(BSMS_ID)) return;
		
		String id = json.getString(BSMS_ID);
		// The comparison ignores case, so an id in lower case matches too; a missing "cmd" key
		// means nothing is posted.
		if (BSMS_ID_MYACCT.equalsIgnoreCase(id)) {
			if (json.has(BSMS_COMMAND)) {
				
				String cmd = json.getString(BSMS_COMMAND);
				
				// Upsell a shared data plan
				if (BSMS_COMMAND_ALERT_THROTTLE_UPSELL.equalsIgnoreCase(cmd)) {
					// Each command uses its own fixed notification id, 400015 here and 400016
					// below. A repeat of the same command replaces its earlier notification, while
					// one of each kind can be shown at once.
					createNotification(context,
							           400015,
							           R.string.data_usage_reminder_near_throttle_limit_caption,
							           R.string.data_usage_shade_text,
							           R.drawable.alert_data_small,
							           System.currentTimeMillis(),
							           UsageDataNotification.class);
				
				// Alert Throttled - Upgrade to a shared data plan
				} else if (BSMS_COMMAND_ALERT_THROTTLE_THROTTLED.equalsIgnoreCase(cmd)) {
					createNotification(context,
							           400016,
							           R.string.data_usage_reminder_throttled_caption,
							           R.string.data_usage_shade_text,
							           R.drawable.alert_data_small,
							           System.currentTimeMillis(),
							           UsageDataNotification.class);
				}
			}
		}
	}
	
	/**
	 * Create a notification in the nofitication shade with options.
	 * 
	 * @param context
	 * @param id
	 * @param textContent
	 * @param tickerText
	 * @param icon
	 * @param when
	 * @param intentClick
	 */
	private void createNotification(
			Context context,
			int id,
			int textContent,	// string resource value
			int tickerText,		// string resource value
			int icon,
			long when,
			Class<?> intentClick) {
		
		NotificationManager notificationManager = 
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The textContent resource becomes both the title and the ticker text, while the
		// tickerText resource becomes the body line.
		String contentTitle = context.getResources().getString(textContent);
		String contentText = context.getResources().getString(tickerText);
		
		Notification notification = new Notification(icon, contentTitle, when);
		// FLAG_AUTO_CANCEL removes the notification from the shade once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		Intent notificationIntent = new Intent(context, intentClick);
		// Both notifications use request code 0 and an intent for the same class with no extras,
		// so the system gives them one shared PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		
		notificationManager.notify(id, notification);
	}
}
