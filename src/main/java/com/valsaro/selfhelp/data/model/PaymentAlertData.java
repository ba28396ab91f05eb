/*
 * Decides whether to show a payment-due alert, returning one of the ALERT_ codes from resolve.
 * Callers first set the account type, the balance flag and the due date. resolve then reads the
 * alert preference and the last-alert stamp from MyAccountPersistence. It compares the current day
 * with a window that opens ten days before the due date. After an alert is shown,
 * setPaymentAlertDate stores the time, so resolve reports ALERT_ALREADY_TRIGGERED while that stamp
 * lies inside the window.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.alert.AlertConstants;
import com.valsaro.selfhelp.alert.UsageUtils;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.utils.Utils;

import java.util.Calendar;
import java.util.Date;

public class PaymentAlertData extends DataObject {

	public static final int ALERT_DISABLED					= 100;	//prefs say alert disabled
	public static final int ALERT_NOT_SUPPORTED				= 110;	//current account type not supported
	public static final int ALERT_ZERO_BALANCE				= 120;	//current account balance none
	public static final int ALERT_ALREADY_TRIGGERED			= 130; 	//current bill cycle alert already triggered
	public static final int ALERT_PAYMENT_PAST_DUE			= 140;	//current date after payment due date
	public static final int ALERT_PAYMENT_DUE				= 150;	//payment is due alert 
	public static final int ALERT_NONE						= 160;	//no alert applies

	// Differentiate between account types
	private AccountTypeData.AccountType mAccountType;

	//Fields
	private boolean hasBalance;
	/**
	 * Only setPaymentDueDate assigns this, and it never stores null; it must be called before
	 * resolve reaches the date checks.
	 */
	private Calendar paymentDueDate;
	
	public PaymentAlertData() {
		super(DataObjectType.PAYMENT_ALERT_DATA);
	}

	//balance
	public boolean getHasBalance() {
		return hasBalance;
	}

	public void setHasBalance(boolean hasBalance) {
		this.hasBalance = hasBalance;
	}

	/**
	 * Returns the stored Calendar itself, so changing it moves the alert window.
	 */
	public Calendar getPaymentDueDate() {
		return paymentDueDate;
	}

	public void setPaymentDueDate(Date paymentDueDate) {

		Date dateToCheck;
		if(paymentDueDate == null)
			dateToCheck = new Date(Long.MAX_VALUE -1);  //no due date given, use the far future
		else
			dateToCheck = paymentDueDate;

		this.paymentDueDate = Calendar.getInstance();
		this.paymentDueDate.setTime(dateToCheck);
	}

	// Differentiate account types
	public boolean isPostPaid() {
		return mAccountType == AccountTypeData.AccountType.POSTPAID;
	}

	public boolean isBusinessGovernment() {
		return mAccountType == AccountTypeData.AccountType.POSTPAID_BUSINESS_GOVERNMENT;
	}

	public void setAccountType(AccountTypeData.AccountType accountType) {
		mAccountType = accountType;
	}

	public static boolean isAlertEnabled()	{
		return MyAccountPersistence.isPaymentAlertEnabled();
	}

	public boolean isAlertSupported()	{
		// Only POSTPAID qualifies; POSTPAID_BUSINESS_GOVERNMENT or a null type gives
		// ALERT_NOT_SUPPORTED.
		return (isPostPaid());
	}

	private boolean isAlertTriggered() {
		String lastUse = MyAccountPersistence.getLastPaymentAlertDate();
		if (lastUse == null || lastUse.length() == 0)
			return false;

		// Inclusive window: with the due date on day 20 the offset is day 10, so a last alert on
		// day 12 gives true, while day 8 or day 21 gives false.
		Calendar lastPayAlertDate = Calendar.getInstance();
		lastPayAlertDate.setTime(UsageUtils.convertToDate(lastUse));

		//is last alert within the window between offset date and due date
		return lastPayAlertDate.before(getPaymentOffsetDate()) ? false : (lastPayAlertDate.after(paymentDueDate) ? false : true);

	}

	private boolean isPastDue()	{
		Calendar currentTime = Utils.getFlatNowCalendar();
		return currentTime.after(paymentDueDate);
	}

	protected boolean isDateInRange() {
		Calendar currentTime = Utils.getFlatNowCalendar();
		Calendar offsetDate = getPaymentOffsetDate();
		// Both ends count through the exact compareTo matches, plus anything strictly between.
		return currentTime.compareTo(offsetDate) == 0 || currentTime.compareTo(paymentDueDate) == 0 ||
				(currentTime.after(offsetDate) && currentTime.before(paymentDueDate));
	}

	private Calendar getPaymentOffsetDate() {
		Calendar offsetDay = Calendar.getInstance();
		offsetDay.setTime(paymentDueDate.getTime());
		// Calendar.add rolls across month boundaries, so a due date early in a month puts the
		// offset in the previous month.
		offsetDay.add(Calendar.DATE, -10);

		return offsetDay;

	}


	public int resolve() {

		// The first matching check wins. A due date equal to today is not after it, so it is not
		// past due and falls through to PAYMENT_DUE.
		if(!isAlertEnabled())
			return ALERT_DISABLED;

		if(!isAlertSupported())
			return ALERT_NOT_SUPPORTED;

		if(!hasBalance)
			return ALERT_ZERO_BALANCE;

		if(isAlertTriggered())
			return ALERT_ALREADY_TRIGGERED;

		if(isPastDue())
			return ALERT_PAYMENT_PAST_DUE;

		if(isDateInRange()) {
			return ALERT_PAYMENT_DUE;
		}



		return ALERT_NONE;
	}

	public void setPaymentAlertDate()	{
		Calendar now = Calendar.getInstance();
		Date date = now.getTime();
		// This format must suit UsageUtils.convertToDate, which parses the stamp back in
		// isAlertTriggered.
		String lastUsageTime = AlertConstants.ALERT_SIMPLEDATEFORMAT.format(date);
		MyAccountPersistence.setLastPaymentAlertDate(lastUsageTime);
	}
}
