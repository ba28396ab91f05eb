/*
 * Turns a client ID from AlertConstants into an alert notification and controls its own lifetime.
 * onStart reads the ID and counts the start in mReferenceCount. It then either does the work at
 * once or starts an asynchronous step: a DataManager request whose result returns through
 * onDataRequestFinished to an onXXXRequestFinished handler, or, for the two upsell types, a
 * background call-log scan that may lead to such a request. Each path ends by sending a message to
 * mStopServiceHandler. The handler decrements the count and calls stopSelf at zero, so overlapping
 * starts keep the service alive until all have finished.
 */
package com.valsaro.selfhelp.alert;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.PaymentAlertData;
import com.valsaro.selfhelp.data.model.UpsellIDCAlertData;
import com.valsaro.selfhelp.data.model.UpsellIDCMMAlertData;
import com.valsaro.selfhelp.data.model.UsageDataAlertData;
import com.valsaro.selfhelp.data.model.UsageMessagesAlertData;
import com.valsaro.selfhelp.data.model.UsageMinutesAlertData;
import com.valsaro.selfhelp.help.HelpActivity;
import com.valsaro.selfhelp.myaccount.upsell.CallLogScanner;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.welcome.WelcomeDialogActivity;

/**
 * Implements AlertConstants so the constants are also reachable unqualified, and
 * DataRequestCallback so it can pass itself to DataManager as the receiver of results.
 */
public class AlertService extends Service implements AlertConstants, DataRequest.DataRequestCallback {
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// A null intent or a missing extra leaves the ID undefined, and the default case then only
		// releases the count taken below.
		int clientId = AlertConstants.ALERT_TYPE_UNDEFINED;
		if( intent != null ) {
			clientId = intent.getIntExtra(AlertConstants.EXTRA_ALERT_CLIENT, AlertConstants.ALERT_TYPE_UNDEFINED);
		}
		
		// Balanced by the stop message each case below sends, either directly or when its
		// asynchronous work finishes. For example, two starts in flight give a count of 2; the
		// first stop message drops it to 1, and only the second calls stopSelf.
		mReferenceCount++;
		
		switch(clientId) {
		case AlertConstants.ALERT_TYPE_USAGE_MINUTES:
			// Returns before the data arrives; the result comes back through
			// onDataRequestFinished, whose handler sends the stop message.
			DataManager.requestUsageMinutes(this);
			break;
		case AlertConstants.ALERT_TYPE_USAGE_MESSAGES:
			DataManager.requestUsageMessages(this);
			break;
		case AlertConstants.ALERT_TYPE_USAGE_DATA:
			DataManager.requestUsageData(this);
			break;
		case AlertConstants.ALERT_TYPE_UPSELL_IDC:
			/*
			 * If IDC_SOC is blank, then the user is blocked and can't be upsold anyway.
			 * Let's not even bother starting the scanner.
			 */
			if (Utils.isNotBlank(MyAccountPersistence.getIDCUpgradeSOC())) {
				// The scan runs off the main thread, and its onPostExecute either issues the
				// upsell request or releases the count itself.
				new ScanCallLogsForIDC().execute();
			}
			else {
				// With no upgrade SOC stored, nothing asynchronous is started, so the count is
				// released here.
				mStopServiceHandler.sendEmptyMessage(clientId);
			}
			break;
		case AlertConstants.ALERT_TYPE_UPSELL_IDC_MM:
			/*
			 * If IDC_SOC is blank, then the user is blocked and can't be upsold anyway.
			 * Let's not even bother starting the scanner.
			 */
			if (Utils.isNotBlank(MyAccountPersistence.getMexicoIDCUpgradeSOC())) {
				new ScanCallLogsForIDCMM().execute();
			}
			else {
				mStopServiceHandler.sendEmptyMessage(clientId);
			}
			break;
		case AlertConstants.ALERT_TYPE_PAYMENT:
			DataManager.requestPaymentData(this);
			break;
		case AlertConstants.ALERT_TYPE_BILL_REMINDER:
			// Posts synchronously, so the stop message can follow at once; the fixed ID 400009
			// means a repeated bill reminder replaces the previous one.
			createNotification(400009,
							   R.string.bill_reminder_caption,
							   R.string.bill_reminder_shade_text,
							   R.drawable.alert_intlcall_small,
							   BillReminderNotification.class);
			mStopServiceHandler.sendEmptyMessage(clientId);
			break;
		case AlertConstants.ALERT_TYPE_SCHEDULE_WELCOME:
			// Only schedules the welcome notification, for one hour after now, for example now +
			// 3,600,000 ms; nothing is shown yet.
			WelcomeDialogActivity.scheduleWelcomeNotificationAt(this, System.currentTimeMillis() + WELCOME_DELAY_NOTIFICATION_PERIOD);
			mStopServiceHandler.sendEmptyMessage(clientId);
			break;
		case AlertConstants.ALERT_TYPE_SHOW_WELCOME:
			WelcomeDialogActivity.turnOnNotification(this);
			mStopServiceHandler.sendEmptyMessage(clientId);
			break;
		case AlertConstants.ALERT_REBOOTED_FOLLOWUP_NOTIFICATION:
			sendRebootedFollowupNotification();
			mStopServiceHandler.sendEmptyMessage(clientId);
			break;
		case AlertConstants.ALERT_SUGGEST_REBOOT_NOTIFICATION:
			sendSuggestRebootNotification();
			mStopServiceHandler.sendEmptyMessage(clientId);
			break;
		default:
			// Unknown or undefined IDs do no work but still consume the increment, so the service
			// can stop.
			mStopServiceHandler.sendEmptyMessage(clientId);
			break;
		}
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Posts a notification whose caption is both the ticker text and the title, and whose tap
	 * opens the activity clazz. Posting again with the same noteId replaces the notification
	 * already shown under it, so each alert type keeps one fixed ID and shows only its latest
	 * alert.
	 */
	private void createNotification(int noteId, int captionId, int shadeTextId, int icon, Class<?> clazz) {
		Context applicationContext = getApplicationContext();
		NotificationManager NM = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);	
		Intent alertIntent = new Intent(applicationContext, clazz);
		
		String caption = applicationContext.getResources().getString(captionId);
		Notification note = new Notification(icon, 
											 caption, 
											 System.currentTimeMillis());
		// Request code 0 with no flags. The PendingIntents stay distinct because each alert type
		// targets a different activity class.
		PendingIntent pendingIntent = PendingIntent.getActivity(applicationContext, 0, alertIntent, 0);
		String shadeMessage = applicationContext.getResources().getString(shadeTextId);
		
		note.setLatestEventInfo(applicationContext, 
								caption, 
								shadeMessage, 
								pendingIntent);
		
		NM.notify(noteId, note);
	}
	

	/*
	 * Implements DataRequestCallback listener.
	 */
	@Override
	public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, DataException exception) {
		// Routes by the request type rather than by the object's class and casts data to the
		// matching model; request types not listed here are ignored.
		switch( request ) {
		case USAGE_MINUTES_ALERT_DATA:
			onUsageMinutesRequestFinished((UsageMinutesAlertData) data, exception);
			break;
		case USAGE_MESSAGES_ALERT_DATA:
			onUsageMessagesRequestFinished((UsageMessagesAlertData) data, exception);
			break;
		case USAGE_DATA_ALERT_DATA:
			onUsageDataRequestFinished((UsageDataAlertData) data, exception);
			break;
		case UPSELL_IDC_ALERT_DATA:
			onUpsellIDCRequestFinished((UpsellIDCAlertData) data, exception);
			break;
		case UPSELL_IDCMM_ALERT_DATA:
			onUpsellIDCMMRequestFinished((UpsellIDCMMAlertData) data, exception);
			break;
		case PAYMENT_ALERT_DATA:
			onPaymentRequestFinished((PaymentAlertData) data, exception);
			break;
		default:
			break;
		}
	}

	/****************************************************************************************
	 * 
	 * onXXXRequestFinished methods; do the actual work of creating alerts, etc.
	 * 
	 ****************************************************************************************/
	
	public void onUsageMinutesRequestFinished(UsageMinutesAlertData alertData, DataException exception) {
		// Null data or a non-null exception skips straight to the stop message. Otherwise
		// resolve() picks the caption: 120 uses the hard-reminder caption and 140 the soft one,
		// both under ID 400000 so the newer replaces the older. Any other value posts nothing.
		if( (alertData != null) && (exception == null) ) {
			try {
				switch(alertData.resolve()) {
				case 120:
					createNotification(400000, 
									   R.string.usage_minutes_reminder_hard_caption, 
									   R.string.usage_minutes_shade_text, 
									   R.drawable.alert_minute_small, 
									   UsageMinutesNotification.class);
					break;
				case 140:
					createNotification(400000,
									   R.string.usage_minutes_reminder_soft_caption,
									   R.string.usage_minutes_shade_text,
									   R.drawable.alert_minute_small, 
									   UsageMinutesNotification.class);
					break;
				default:
					break;
				}
			} catch(Throwable e) {
				/* See notes below. */
				mStopServiceHandler.sendEmptyMessage(AlertConstants.ALERT_TYPE_USAGE_MINUTES);
				throw e;
			}
		}
		/*
		 * The stop message is sent on the normal path here and on the exception path
		 * before rethrowing, so every request ends with exactly one stop message and
		 * the service never stays pending.
		 */
		mStopServiceHandler.sendEmptyMessage(AlertConstants.ALERT_TYPE_USAGE_MINUTES);
	}
	
	public void onUsageMessagesRequestFinished(UsageMessagesAlertData alertData, DataException exception) {
		// Same flow as the minutes handler under ID 400001: 120 selects the hard caption and 140
		// the soft caption.
		if( (alertData != null) && (exception == null) ) {
			try {
				switch(alertData.resolve()) {
				case 120:
					createNotification(400001, 
									   R.string.usage_messages_reminder_hard_caption, 
									   R.string.usage_messages_shade_text, 
									   R.drawable.alert_message_small, 
									   UsageMessageNotification.class);
					break;
				case 140:
					createNotification(400001,
									   R.string.usage_messages_reminder_soft_caption,
									   R.string.usage_messages_shade_text,
									   R.drawable.alert_message_small,
									   UsageMessageNotification.class);
					break;
				default:
					break;
				}
			} catch(Throwable e) {
				/* See notes in onUsageMinutesRequestFinished. */
				mStopServiceHandler.sendEmptyMessage(AlertConstants.ALERT_TYPE_USAGE_MESSAGES);
				throw e;
			}
			
		}
		/* See notes in onUsageMinutesRequestFinished. */
		mStopServiceHandler.sendEmptyMessage(AlertConstants.ALERT_TYPE_USAGE_MESSAGES);
	}
	
	public void onUsageDataRequestFinished(UsageDataAlertData alertData, DataException exception) {
		if( (alertData != null) && (exception == null) ) {
			try {
				// Five resolved values map to five captions under the single ID 400004, so only
				// the latest data alert is visible: 120 exceeded, 140 percent, 160 expiring, 180
				// near the throttle limit, 190 throttled.
				switch(alertData.resolve()) {
				case 120:
					createNotification(400004, 
									   R.string.data_usage_reminder_exceeded_caption, 
									   R.string.data_usage_shade_text, 
									   R.drawable.alert_data_small,
									   UsageDataNotification.class);
					break;
				case 140:
					createNotification(400004, 
									   R.string.data_usage_reminder_percent_caption, 
									   R.string.data_usage_shade_text, 
									   R.drawable.alert_data_small,
									   UsageDataNotification.class);
					break;
				case 160:
					createNotification(400004, 
									   R.string.data_usage_reminder_expiring_caption, 
									   R.string.data_usage_shade_text, 
									   R.drawable.alert_data_small,
									   UsageDataNotification.class);
					break;
				case 180:
					createNotification(400004, 
									   R.string.data_usage_reminder_near_throttle_limit_caption, 
									   R.string.data_usage_shade_text, 
									   R.drawable.alert_data_small,
									   UsageDataNotification.class);
					break;
				case 190:
					createNotification(400004, 
									   R.string.data_usage_reminder_throttled_caption, 
									   R.string.data_usage_shade_text, 
									   R.drawable.alert_data_small,
									   UsageDataNotification.class);
					break;
				default:
					break;
				}
			} catch(Throwable e) {
				/* See notes in onUsageMinutesRequestFinished. */
				mStopServiceHandler.sendEmptyMessage(AlertConstants.ALERT_TYPE_USAGE_DATA);
				throw e;
			}
		}
		/* See notes in onUsageMinutesRequestFinished. */
		mStopServiceHandler.sendEmptyMessage(AlertConstants.ALERT_TYPE_USAGE_DATA);
	}
	
	public void onUpsellIDCRequestFinished(UpsellIDCAlertData alertData, DataException exception) {
		if( (alertData != null) && (exception == null) ) {
			try {
				/*
				 * Only notify based on the value resolved from the DS response; only the
				 * warnings code offers the International Direct Call upsell.
				 */
				switch(alertData.resolve()) {
				// Only 130 posts the upsell, under ID 400005; other values end without a
				// notification.
				case 130:
					createNotification(400005,
							   		   R.string.upsell_idc_reminder_caption,
							   		   R.string.upsell_idc_shade_text,
							   		   R.drawable.alert_intlcall_small,
							   		   UpsellIDCNotification.class );
					break;
				default:
					break;
				}
			} catch(Throwable e) {
				/* See notes in onUsageMinutesRequestFinished. */
				mStopServiceHandler.sendEmptyMessage(AlertConstants.ALERT_TYPE_UPSELL_IDC);
				throw e;
			}
		}
		/* See notes in onUsageMinutesRequestFinished. */
		mStopServiceHandler.sendEmptyMessage(AlertConstants.ALERT_TYPE_UPSELL_IDC);
	}

	public void onUpsellIDCMMRequestFinished(UpsellIDCMMAlertData alertData, DataException exception) {
		if( (alertData != null) && (exception == null) ) {
			try {
				switch(alertData.resolve()) {
				// Mirrors the IDC handler but uses its own ID 400006, so both upsell notifications
				// can be shown at the same time.
				case 130:
					createNotification(400006,
									   R.string.upsell_idc_mm_reminder_caption,
									   R.string.upsell_idc_mm_shade_text,
									   R.drawable.alert_intlcall_small,
									   UpsellIDCMMNotification.class);
					break;
				default:
					break;
				}
			} catch(Throwable e) {
				/* See notes in onUsageMinutesRequestFinished. */
				mStopServiceHandler.sendEmptyMessage(AlertConstants.ALERT_TYPE_UPSELL_IDC_MM);
				throw e;
			}
		}
		/* See notes in onUsageMinutesRequestFinished. */
		mStopServiceHandler.sendEmptyMessage(AlertConstants.ALERT_TYPE_UPSELL_IDC_MM);
	}
	
	public void onPaymentRequestFinished(PaymentAlertData alertData, DataException exception) {
		if( (alertData != null) && (exception == null) ) {
			try {
				switch(alertData.resolve()) {
				// 140 and 150 fall through to the same payment reminder under ID 400002.
				case 140:
				case 150:
					createNotification(400002,
									   R.string.payment_reminder_caption,
									   R.string.payment_shade_text,
									   R.drawable.alert_payment_small,
									   PaymentNotification.class);
					break;
				default:
					break;
				}
			} catch(Throwable e) {
				/* See notes in onUsageMinutesRequestFinished. */
				mStopServiceHandler.sendEmptyMessage(AlertConstants.ALERT_TYPE_PAYMENT);
				throw e;
			}
		}
		/* See notes in onUsageMinutesRequestFinished. */
		mStopServiceHandler.sendEmptyMessage(AlertConstants.ALERT_TYPE_PAYMENT);
	}
	
	/*
	 * Text for a given alert; not implemented yet.
	 */
	private String getAlertText(int alert) {
		return null;
	}
	
	/****************************************************************************************
	 * 
	 * Event specific notification messages; reboot/follow-up.
	 * 
	 ****************************************************************************************/
	
	private void sendNotification(int icon, CharSequence title, CharSequence content, int notificationId, Class<?> receiverClass) {
		
		// Builds a notification that opens receiverClass when tapped and, because of
		// FLAG_AUTO_CANCEL, disappears once tapped; notificationId decides which earlier
		// notification it replaces.
		NotificationManager mNotificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		long now = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.ats_reboot_notification,title, now);
		
		/* Auto-Cancel */
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		/* The intent to execute when Notification is tapped */
		Intent notificationIntent = new Intent(this,receiverClass);
		// CLEAR_TOP reuses an existing instance of the target activity by closing the activities
		// above it, instead of stacking another copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		
		/* Set info */
		notification.setLatestEventInfo(this, title, content, contentIntent);

		// Send the notification.
		mNotificationManager.notify(notificationId, notification);
	}


	/**
	 * Does nothing unless support alerts are enabled. When it posts, it first stores the current
	 * time as the last suggested reboot and records a transaction metric afterwards.
	 */
	private void sendSuggestRebootNotification() {
		
		/* Make sure user has enabled notifications */
		if(MyAccountPersistence.isSupportAlertsEnabled()){
			
			/* Capture current time for reference */
			MyAccountPersistence.setLastSuggestedRebootTime(System.currentTimeMillis());
			
			/* Get Notification Text */
			CharSequence titleText = getText(R.string.ats_notification_title);
			CharSequence contentText = getText(R.string.ats_notification_content);
			
			sendNotification(R.drawable.ats_reboot_notification,titleText,contentText,400014,HelpActivity.class);
			
			Metrics.addTransactionMetric("AUTOMATED_TROUBLESHOOTING","Restart Notification Triggered");

		}
			
	}

	/**
	 * Posts the same title and content as the reboot suggestion but under ID 400013, so it does
	 * not replace a suggestion shown under 400014. Unlike the suggestion, it does not check the
	 * support-alerts setting.
	 */
	private void sendRebootedFollowupNotification() {
		CharSequence titleText = getText(R.string.ats_notification_title);
		CharSequence contentText = getText(R.string.ats_notification_content);
		sendNotification(R.drawable.ats_reboot_notification,titleText,contentText,400013,HelpActivity.class);
		
	}
	/****************************************************************************************
	 * 
	 * mStopServiceHandler; handles the life-cycle of the service by keeping a running count 
	 * of start requests that are still in progress. Each finished request decrements the 
	 * count, and the service stops once none are left.
	 * 
	 ****************************************************************************************/
	private int mReferenceCount = 0;
	/**
	 * Created by the no-argument Handler constructor while the service is constructed on the main
	 * thread, so stop messages from any thread are handled one at a time on that looper. The
	 * client ID in msg.what is not read.
	 */
	private final Handler mStopServiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mReferenceCount--;
			// Uses <= rather than ==, so a count that has dropped below zero still stops the
			// service.
			if( mReferenceCount <= 0 ) {
				stopSelf();
			}
		}
	};
	
	

	/**
	 * Calls CallLogScanner with 1001 on a background thread. onPostExecute runs back on the main
	 * thread and either requests upsell data, whose handler releases the count, or releases it
	 * directly.
	 */
	private class ScanCallLogsForIDC extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return CallLogScanner.isAlertsIntertionalNumberFound(1001);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				DataManager.requestUpsellIDC(AlertService.this);
			}
			else {
				mStopServiceHandler.sendEmptyMessage(AlertConstants.ALERT_TYPE_UPSELL_IDC);
			}
		}
	}

	/**
	 * Same as ScanCallLogsForIDC but passes 2001 and requests the IDC-MM data on a positive
	 * result.
	 */
	private class ScanCallLogsForIDCMM extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return CallLogScanner.isAlertsIntertionalNumberFound(2001);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				DataManager.requestUpsellIDCMM(AlertService.this);
			}
			else {
				mStopServiceHandler.sendEmptyMessage(AlertConstants.ALERT_TYPE_UPSELL_IDC_MM);
			}
		}
	}
	/**
	 * 3,600,000 ms = 60 × 60 × 1000, added to the current time when the welcome notification is
	 * scheduled.
	 */
	private static final long WELCOME_DELAY_NOTIFICATION_PERIOD = 3600000L;  // 1 hour

}
