/*
 * Holds usage values for a usage alert screen as plain strings, along with the account type.
 * Setters and getters store and return these values unchanged, with no parsing or checks. The
 * account-type predicates and the two overage checks are the only derived answers.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.utils.Utils;

public class UsageAlertDisplayData extends DataObject {

	private String currentPlanName;
	private String minutesUsed;
	private String minutesRemaining;
	private String minutesTotal;
	private String minutesOverage;
	private String messagesUsed;
	private String messagesRemaining;
	private String messagesOverage;
	private String messagesTotal;
	private String asOfTime;
	private String nextBillCycleStartDate;
	/**
	 * Null until setAccountType is called; every is-predicate then returns false because each
	 * compares with == against one enum constant.
	 */
	private AccountTypeData.AccountType mAccountType;
	
	public UsageAlertDisplayData() {
		super(DataObjectType.USAGE_ALERT_DISPLAY_DATA);
	}

	public AccountTypeData.AccountType getAccountType() {
		return mAccountType;
	}
	
	public void setAccountType(final AccountTypeData.AccountType aType) {
		mAccountType = aType;
	}
	
	@SuppressWarnings("unused")
	public boolean isPostPaid() {
		return (mAccountType == AccountTypeData.AccountType.POSTPAID);
	}

	@SuppressWarnings("unused")
	public boolean isFlexpay() {
		return (mAccountType == AccountTypeData.AccountType.FLEXPAY);
	}
	
	@SuppressWarnings("unused")
	public boolean isBusinessOrGovernment() {
		return (mAccountType == AccountTypeData.AccountType.POSTPAID_BUSINESS_GOVERNMENT);
	}

	@SuppressWarnings("unused")
	public boolean isPrePaid() {
		return (mAccountType == AccountTypeData.AccountType.PREPAID);		
	}
	
	/**
	 * Stored as given; no date format is checked or converted here.
	 */
	public void setNextBillCycleStartDate(String date) {
		this.nextBillCycleStartDate = date;
	}

	public String getNextBillCycleStartDate() {
		return nextBillCycleStartDate;
	}

	public void setMinutesAmountUsed(String minutesUsed) {
		this.minutesUsed = minutesUsed;
	}

	public String getMinutesAmountUsed() {
		return this.minutesUsed;
	}

	public void setMinutesAmountRemaining(String minutesRemaining) {
		this.minutesRemaining = minutesRemaining;
	}

	/**
	 * Overage strings are stored independently of the used, remaining and total values, and
	 * nothing here checks that they agree.
	 */
	public String getMinutesOverage() {
		return minutesOverage;
	}

	public void setMinutesOverage(String minutesOverage) {
		this.minutesOverage = minutesOverage;
	}

	public String getMinutesAmountRemaining() {
		return this.minutesRemaining;
	}

	public void setMessagesAmountUsed(String messagesUsed) {
		this.messagesUsed = messagesUsed;
	}

	public String getMessagesAmountUsed() {
		return this.messagesUsed;
	}

	public void setMessagesAmountRemaining(String messagesRemaining) {
		this.messagesRemaining = messagesRemaining;
	}

	public String getMessagesAmountRemaining() {
		return this.messagesRemaining;
	}

	public void setMessagesOverage(String messagesOverage) {
		this.messagesOverage = messagesOverage;
	}

	public String getMessagesOverage() {
		return messagesOverage;
	}

	public void setPlanName(String currentPlanName) {
		this.currentPlanName = currentPlanName;
	}

	public String getPlanName() {
		return this.currentPlanName;
	}

	/**
	 * Totals are kept as text like the other counts, so callers must parse them before doing
	 * arithmetic.
	 */
	public void setTotalMinutes(String minutesTotal) {
		this.minutesTotal = minutesTotal;
	}

	public String getTotalMinutes() {
		return this.minutesTotal;
	}

	public void setTotalMessages(String messagesTotal) {
		this.messagesTotal = messagesTotal;
	}

	public String getTotalMessages() {
		return this.messagesTotal;
	}

	public void setAsOfTime(String asOfLastDay) {
		this.asOfTime = asOfLastDay;
	}

	public String getAsOfTime() {
		return this.asOfTime;
	}

	/**
	 * An overage counts as present whenever Utils.isNotEmpty accepts the string. The value is
	 * never parsed, so text such as "0" is not treated specially here.
	 */
	public boolean hasMinutesOverage() {
		return Utils.isNotEmpty(minutesOverage);
	}

	/**
	 * Same rule as hasMinutesOverage, applied to the messages overage string.
	 */
	public boolean hasMessagesOverage() {
		return Utils.isNotEmpty(messagesOverage);
	}
}
