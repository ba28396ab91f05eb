package com.valsaro.selfhelp.alert;

import java.text.SimpleDateFormat;

/**
 * Client IDs below must stay distinct, since AlertService.onStart dispatches on them and treats
 * any unknown value, including ALERT_TYPE_UNDEFINED, by just stopping.
 */
public interface AlertConstants {
	/**
	 * Various constants used by the Alert Services
	 */
	
	// Standard string definitions
	static final String EXTRA_PREFIX				= "com.valsaro.selfhelp.";
	
	/**
	 * Resolves to "com.valsaro.selfhelp.ALERT.CLIENT"; AlertReceiver writes it and AlertService
	 * reads it.
	 */
	static final String EXTRA_ALERT_CLIENT			= EXTRA_PREFIX + "ALERT.CLIENT";
	
	// Alert values
	static final String VALUE_EXCEEDED				= "75%";
	
	// AlertService client IDs (argument to onStart)
	static final int ALERT_TYPE_UNDEFINED			= 0;
	static final int ALERT_TYPE_USAGE_MINUTES		= 1;
	static final int ALERT_TYPE_PAYMENT				= 2;
	static final int ALERT_TYPE_USAGE_MESSAGES		= 4;
	static final int ALERT_TYPE_USAGE_DATA			= 5;
	static final int ALERT_TYPE_UPSELL_IDC			= 6;
	static final int ALERT_TYPE_UPSELL_IDC_MM		= 7;
	static final int ALERT_TYPE_BILL_REMINDER		= 8;
	static final int ALERT_TYPE_SCHEDULE_WELCOME	= 9;
	static final int ALERT_TYPE_SHOW_WELCOME		= 10;
	static final int ALERT_REBOOTED_FOLLOWUP_NOTIFICATION = 11;
	static final int ALERT_SUGGEST_REBOOT_NOTIFICATION = 12;
	
	/**
	 * Pattern gives a two-digit month and day and a four-digit year.
	 */
	final static SimpleDateFormat ALERT_SIMPLEDATEFORMAT = new SimpleDateFormat("MM/dd/yyyy");
	
}
