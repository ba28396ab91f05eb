/*
 * Routes the app's alert-check broadcasts to the services that do the work. onReceive compares the
 * intent action with a fixed set of action strings. For most actions it builds an explicit intent
 * for AlertService that carries an AlertConstants client ID under EXTRA_ALERT_CLIENT, and
 * AlertService's onStart switches on that ID. The usage and upsell actions are forwarded only when
 * their alert data class reports the alert enabled. The payment, follow-up and restart actions are
 * always forwarded, and the low-battery action goes to BatteryAlertService.
 */
package com.valsaro.selfhelp.alert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valsaro.selfhelp.AppStartup;
import com.valsaro.selfhelp.data.model.UpsellIDCAlertData;
import com.valsaro.selfhelp.data.model.UpsellIDCMMAlertData;
import com.valsaro.selfhelp.data.model.UsageDataAlertData;
import com.valsaro.selfhelp.data.model.UsageMessagesAlertData;
import com.valsaro.selfhelp.data.model.UsageMinutesAlertData;

public class AlertReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Runs before the action is examined, so initialization happens even for actions that
		// match no branch and do nothing else.
		AppStartup.initializeViaService(context);
		
		// Check Usage Minutes action
		if( "com.valsaro.selfhelp.intent.action.CHECK_USAGE_MINUTES_ALERT".equals(intent.getAction()) ) {
			if( UsageMinutesAlertData.isAlertEnabled() ) {
				// setClassName with this app's own package makes the intent explicit, so it
				// reaches only AlertService; every AlertService branch below repeats this pattern.
				Intent whatIntent = new Intent()
									.setClassName(context.getPackageName(), AlertService.class.getName());
				// AlertService reads this int with ALERT_TYPE_UNDEFINED as the default, and an ID
				// it does not recognise is counted and then released at once.
				whatIntent.putExtra(AlertConstants.EXTRA_ALERT_CLIENT, AlertConstants.ALERT_TYPE_USAGE_MINUTES);
				context.startService(whatIntent);
			}
		}
	
		// Check Usage Messages action
		else if( "com.valsaro.selfhelp.intent.action.CHECK_USAGE_MESSAGES_ALERT".equals(intent.getAction()) ) {
			if( UsageMessagesAlertData.isAlertEnabled() ) {
				Intent whatIntent = new Intent()
									.setClassName(context.getPackageName(), AlertService.class.getName());
				whatIntent.putExtra(AlertConstants.EXTRA_ALERT_CLIENT, AlertConstants.ALERT_TYPE_USAGE_MESSAGES);
				context.startService(whatIntent);
			}
		}
	
		// Check Usage Data action
		else if( "com.valsaro.selfhelp.intent.action.CHECK_USAGE_DATA_ALERT".equals(intent.getAction()) ) {
			if( UsageDataAlertData.isAlertEnabled() ) {
				Intent whatIntent = new Intent()
									.setClassName(context.getPackageName(), AlertService.class.getName());
				whatIntent.putExtra(AlertConstants.EXTRA_ALERT_CLIENT, AlertConstants.ALERT_TYPE_USAGE_DATA);
				context.startService(whatIntent);
			}
		}
		
		// Check Upsell IDC
		else if( "com.valsaro.selfhelp.intent.action.CHECK_UPSELL_IDC_ALERT".equals(intent.getAction()) ) {
			if( UpsellIDCAlertData.isAlertEnabled() ) {
				Intent whatIntent = new Intent()
									.setClassName(context.getPackageName(), AlertService.class.getName());
				whatIntent.putExtra(AlertConstants.EXTRA_ALERT_CLIENT, AlertConstants.ALERT_TYPE_UPSELL_IDC);
				context.startService(whatIntent);
			}
		}
		
		// Check Upsell IDC-MM
		else if( "com.valsaro.selfhelp.intent.action.CHECK_UPSELL_IDCMM_ALERT".equals(intent.getAction()) ) {
			if( UpsellIDCMMAlertData.isAlertEnabled() ) {
				Intent whatIntent = new Intent()
									.setClassName(context.getPackageName(), AlertService.class.getName());
				whatIntent.putExtra(AlertConstants.EXTRA_ALERT_CLIENT, AlertConstants.ALERT_TYPE_UPSELL_IDC_MM);
				context.startService(whatIntent);
			}
		}
	
		// Check Payment action
		else if( "com.valsaro.selfhelp.intent.action.CHECK_PAYMENT_ALERT".equals(intent.getAction()) ) {
			// Unlike the usage and upsell branches, this one makes no enabled check before
			// starting the service.
			Intent whatIntent = new Intent()
								.setClassName(context.getPackageName(), AlertService.class.getName());
			whatIntent.putExtra(AlertConstants.EXTRA_ALERT_CLIENT, AlertConstants.ALERT_TYPE_PAYMENT);
			context.startService(whatIntent);
		}
	
		// Check Low Battery action; the battery service checks whether the alert is enabled
		else if( "com.valsaro.selfhelp.intent.action.CHECK_LOW_BATTERY_ALERT".equals(intent.getAction()) ) {
			// Starts nothing unless the low-battery alert is enabled in persistence, and the
			// battery service checks that flag again each time it runs.
			BatteryAlertService.startBatteryAlertService();
		}
		
		else if( "com.valsaro.selfhelp.intent.action.SHOW_ATS_FOLLOWUP_NOTIFICATION".equals(intent.getAction()) ) {
			Intent whatIntent = new Intent()
								.setClassName(context.getPackageName(), AlertService.class.getName());
			
			// Both notification actions always start the service; only the suggest-reboot path
			// inside AlertService checks whether support alerts are enabled.
			whatIntent.putExtra(AlertConstants.EXTRA_ALERT_CLIENT, AlertConstants.ALERT_REBOOTED_FOLLOWUP_NOTIFICATION);
			context.startService(whatIntent);
		}
		
		else if( "com.valsaro.selfhelp.intent.action.SHOW_RESTART_NOTIFICATION".equals(intent.getAction()) ) {
			Intent whatIntent = new Intent()
								.setClassName(context.getPackageName(), AlertService.class.getName());
			
			whatIntent.putExtra(AlertConstants.EXTRA_ALERT_CLIENT, AlertConstants.ALERT_SUGGEST_REBOOT_NOTIFICATION);
			context.startService(whatIntent);
		}
		
	}

}
