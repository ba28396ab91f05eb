package com.valsaro.selfhelp.alert;

import java.util.Calendar;
import java.util.Date;

public class UsageUtils {
	/*
	 * Feed UsageMinutes start_date into this method and receive the Calendar object
	 */
	public static Calendar getCalendarTime(long plansStartDate) {
		// Interpreted in the device's default time zone and locale.
		Calendar planStartDateCalendar = Calendar.getInstance();
	
		planStartDateCalendar.setTimeInMillis(plansStartDate);
	
		return planStartDateCalendar;
	}

	/** 
	 * This method computes the start of the billing cycle one month before the given date
	 * 
	 * @param plansStartDate - bill cycle start date in milliseconds
	 * @return the given date moved back by one month
	 */
	public static Calendar getPreviousBillingCycleStart(long plansStartDate) {
		Calendar currentBillCycleStartCal = Calendar.getInstance();
		
		currentBillCycleStartCal.setTimeInMillis(plansStartDate);
		// Calendar clamps the day when the earlier month is shorter, e.g. 31 March minus one month
		// gives 28 or 29 February.
		currentBillCycleStartCal.add(Calendar.MONTH, -1);
		
		return currentBillCycleStartCal;
	}
	
	/*
	 * It is possible that the last sent notification in a previous bill cycle was successfully
	 * fired. Thus, even if the threshold is met yet again, no alert should be sent to the USER.
	 * 
	 * @param lastNotificationSet - this is the preference setAlarm date
	 * @param billCycleStartDate - this is the String extracted from API for when plan started
	 * @return flags if notification already sent. TRUE = yes. FALSE = no.
	 */
	public static boolean hasTriggered(Date lastNotificationSet , Date billCycleStartDate){
		// True only when both dates are non-null and the last notification is strictly after the
		// point one month before billCycleStartDate. Example: cycle start 10 March, last
		// notification 20 February, which is after 10 February, so true.
		Calendar previousBillCycleStartCal;
		
		if (lastNotificationSet != null){
			Calendar lastNotificationSetCal = Calendar.getInstance();
			lastNotificationSetCal.setTime(lastNotificationSet);
			if (billCycleStartDate != null){
				previousBillCycleStartCal = getPreviousBillingCycleStart(billCycleStartDate.getTime());
				// NOTIFICATION ALREADY SENT AFTER THE PREVIOUS BILL CYCLE STARTED
				if (previousBillCycleStartCal.compareTo(lastNotificationSetCal) < 0){
					return true;
				} 
			} 
		}
		
		// OTHERWISE FALSE IS CORRECT AFTER EVERYTHING PASSES
		return false;
	}
	
	/*
	 * This method returns the next time a popup should occur
	 * set to 48 hours
	 */
	public static long getDefTime() {
		Calendar cal = Calendar.getInstance();
		// HOUR with add() shifts by 48 hours from now.
		cal.add(Calendar.HOUR, 24*2);
		Long defTime = cal.getTimeInMillis();
		return defTime;
	}
	
	/**
	 * Parses the given date string into a Date.
	 * 
	 * @param sdate
	 *            the date string to parse
	 * @return the parsed Date, or null if the string is empty or could not be parsed
	 */
	public static Date convertToDate(String sdate) {
		Date date = null;
		if (sdate == null || sdate.length() == 0) {
			return date;
		}
		// stays 0 if parsing fails with an IllegalArgumentException
		long time = 0;
		try {
			time = Date.parse(sdate);
		} catch (IllegalArgumentException e) {
			time = 0;
		}
		// A parsed value of 0 counts as a failure, so a string naming the epoch instant also
		// yields null.
		if (time != 0L) {
			date = new Date(time);
		}
		return date;
	}
}
