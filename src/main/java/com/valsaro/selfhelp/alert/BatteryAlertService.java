/*
 * Checks the battery on a repeating alarm and shows or clears a single low-battery notification.
 * startBatteryAlertService starts the service only when the alert is enabled. onHandleIntent runs
 * on the IntentService worker thread and compares the level and charging status with a 30%
 * threshold. A persisted triggered flag keeps the notification to one post per low spell, and each
 * run then sets an alarm to run the service again. Once the alert is disabled, the next run does
 * nothing and schedules no alarm, so the cycle ends.
 */
package com.valsaro.selfhelp.alert;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.utils.BatteryUtils;

public class BatteryAlertService extends IntentService {

	public BatteryAlertService() {
		super("BatteryAlertService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (MyAccountPersistence.getLowBatteryAlertEnabled()) {
		
			BatteryUtils.BatteryDetails batteryDetails = BatteryUtils.getBatteryDetails();
			// Read from persistence so the one-post-per-low-spell rule holds across separate runs
			// of the service.
			boolean sentNotification = MyAccountPersistence.isBatteryAlertTriggered();
		
			// notify once when discharging at or below the threshold; clear it once the level is back above
			if (batteryDetails.getStatusAsInt() != BatteryManager.BATTERY_STATUS_DISCHARGING && batteryDetails.getStatusAsInt() != BatteryManager.BATTERY_STATUS_NOT_CHARGING || batteryDetails.getBatteryLevelAsInt() > LOW_BATTERY_THRESHOLD) {
				if (sentNotification && batteryDetails.getBatteryLevelAsInt() > LOW_BATTERY_THRESHOLD) {
					// remove the notification and reset the triggered flag
					MyAccountPersistence.setBatteryAlertTriggered(false);
					removeBatteryNotification();
				}
			} else if (!sentNotification) {
				// only send if we haven't triggered the alert already
				MyAccountPersistence.setBatteryAlertTriggered(true);
				sendBatteryNotification(batteryDetails.getBatteryLevelAsInt());
			}
	
			// Schedule our next call of this service
			long interval;
			// if battery level > 55% -> 30mins
			if (batteryDetails.getBatteryLevelAsInt() > 55) {
				interval = 30 * 60 * 1000;				
			} else {
				// else 15mins
				interval = 15 * 60 * 1000;
				
			}
			scheduleNextUpdate(interval);
		}
	}
	
	private void sendBatteryNotification(int batteryLevel) {
		NotificationManager NM = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);	
		Intent alertIntent = new Intent(getApplicationContext(), LowBatteryNotification.class);
		
		String caption = getApplicationContext().getResources().getString(R.string.low_battery_caption);
		Notification note = new Notification(R.drawable.alert_power_small, 
											 caption, 
											 System.currentTimeMillis());
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, alertIntent, 0);
		CharSequence shadeMessage = getApplicationContext().getResources().getText(R.string.low_battery_shade_text);
		
		note.setLatestEventInfo(getApplicationContext(), 
								caption, 
								shadeMessage, 
								pendingIntent);
		
		// The fixed ALERT_ID lets removeBatteryNotification cancel exactly this notification, and
		// a new post replaces any earlier one.
		NM.notify(ALERT_ID, note);
	}
		
	private void removeBatteryNotification() {
		NotificationManager NM = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		NM.cancel(ALERT_ID);
	}
	
	private void scheduleNextUpdate(long interval) {
		Intent updateIntent = new Intent(this, BatteryAlertService.class);			
		// An identical intent with request code 0 yields the same PendingIntent each time, so
		// AlarmManager.set replaces the previous alarm instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, updateIntent,0);

		long nextUpdate  = System.currentTimeMillis() + interval;
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC does not wake the device; while the device sleeps, the check is delayed until it
		// next wakes.
		alarmManager.set(AlarmManager.RTC, nextUpdate, pendingIntent);
	}

	public static void startBatteryAlertService() {
		Context context = MyAccountApplication.getContext();
		// Checked here as well as in onHandleIntent; the inner check also covers alarms that fire
		// after the alert was turned off.
		if (MyAccountPersistence.getLowBatteryAlertEnabled()) {
			Intent batservice = new Intent().setClassName(context.getPackageName(), BatteryAlertService.class.getName());
			MyAccountApplication.getContext().startService(batservice);
		}
	}

	private static final int ALERT_ID = 400003;
	private static final int LOW_BATTERY_THRESHOLD = 30;

}
