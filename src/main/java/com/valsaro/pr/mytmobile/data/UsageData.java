/*
 * Holds one SIM's usage snapshot: minutes, messages and internet used and allowed, throttle
 * limits, dates and check-back intervals. Most values are strings set one by one after
 * construction. The static methods are separate from any instance. setOperationFailed saves a
 * retry time through UsageDataLoader, and isUpdateRequred reads it back to decide whether a new
 * usage fetch should be skipped.
 */
package com.valsaro.pr.mytmobile.data;

import android.content.Context;

import com.valsaro.pr.mytmobile.AccessApplication;

import unnamed.DeviceInfo2;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.Employees;
import unnamed.FailureRecord;
import unnamed.UsageDataLoader;

public class UsageData extends BaseConfig {

	private static final long serialVersionUID = 2L;

	public static final float MOBILE_DATA_SCREEN_CHECK_DELAY = 0.166f;
	
	public static final float MOBILE_DATA_STOP_SCHEDULED_UPDATES = 99999;
	/**
	 * The constructor uses this value as the starting mobile-data check-back interval.
	 */
	public static final float MOBILE_DATA_DEFAULT_NO_SCHEDULE_UPDATE = -1;

	/**
	 * Counters and limits start as "0". Only the minutes, messages and internet getters fall back
	 * to "0" after a setter stores null; the throttle and high-speed getters return null as
	 * stored.
	 */
	private boolean mHasInternetData = false;
	private boolean mShowUpsellMessage;
	private boolean mIsEmployee;
	private Float mCheckBackIn;
	private Float mMobileDataCheckBackIn;
	private String mMinutesUsed = "0";
	private String mMessagesUsed = "0";
	private String mMinutesAllowed = "0";
	private String mMessagesAllowed = "0";
	private String mInternetUsed = "0";
	private String mInternetAllowed = "0";
	private String mDataThrottleLimit = "0";
	private String mMobileDataThrottleLimit = "0";
	private String mMonthlyHighSpeed = "0";
	private String mAccountType;
	private String mAsOfDate;
	private String mMobileDataAsOfDate;
	private String mNewCycleDate;
	private String mSimNumber;
	/**
	 * Stays null unless setPresent911 is called, so callers must tell an unset value apart from
	 * false.
	 */
	private Boolean mPresent911 = null;
	
	public UsageData(String linkedSimNumber) {
		// The general check-back starts at 12, while the mobile-data check-back starts at the
		// no-schedule value of -1.
		mCheckBackIn = 12f;
		mMobileDataCheckBackIn = UsageData.MOBILE_DATA_DEFAULT_NO_SCHEDULE_UPDATE;
		mIsEmployee = false;
		mSimNumber = linkedSimNumber;
	}
	
	public String getAccountType() {
		return mAccountType;
	}

	public String getAsOfDate() {
		return mAsOfDate;
	}

	public Float getCheckBackIn() {
		return mCheckBackIn;
	}

	public String getDataThrottleLimit() {
		return mDataThrottleLimit;
	}

	public String getInternetAllowed() {
		return mInternetAllowed == null ? "0" : mInternetAllowed;
	}

	public String getInternetUsed() {
		return mInternetUsed == null ? "0" : mInternetUsed;
	}

	@Override
	public String getLinkedSimNumber() {
		return mSimNumber;
	}

	public String getMessagesAllowed() {
		return mMessagesAllowed == null ? "0" : mMessagesAllowed;
	}

	public String getMessagesUsed() {
		return mMessagesUsed == null ? "0" : mMessagesUsed;
	}

	public String getMinutesAllowed() {
		return mMinutesAllowed == null ? "0" : mMinutesAllowed;
	}

	public String getMinutesUsed() {
		return mMinutesUsed == null ? "0" : mMinutesUsed;
	}

	public String getMobileDataAsOfDate() {
		return mMobileDataAsOfDate;
	}

	public Float getMobileDataCheckBackIn() {
		return mMobileDataCheckBackIn;
	}

	public String getMobileDataThrottleLimit() {
		return mMobileDataThrottleLimit;
	}

	public String getMonthlyHighSpeed() {
		return mMonthlyHighSpeed;
	}
	
	public String getNewCycle() {
		return mNewCycleDate;
	}

	public Boolean getPresent911() {
		return mPresent911;
	}

	public boolean getShowUpsellMessage() {
		return mShowUpsellMessage;
	}


	/**
	 * Returns if this account has internet data associated with it.
	 */
	public boolean hasInternetData() {
		return mHasInternetData;
	}
	
	/** 
	 * Determines if user is an employee or an internal user.
	 * 
	 * @return true if the employee flag is set or the user is an internal user.
	 */
	public boolean isEmployee() {
		// The stored flag is ORed with Employees.isInternalUser(), so setEmployee(false) still
		// yields true for an internal user.
		return mIsEmployee || Employees.isInternalUser(); 
	}
	
	@Override
	public boolean isSimCardDependable() {
		return true;
	}

	/**
	 * The match is case-insensitive against "UNL" or "Unlimited". A null limit returns false,
	 * because equalsIgnoreCase(null) is false.
	 */
	public static boolean isUnlimited(String limit) {
		return "UNL".equalsIgnoreCase(limit) || "Unlimited".equalsIgnoreCase(limit);
	}

	public void setAccountType(String accountType) {
		this.mAccountType = accountType;
	}

	public void setAsOfDate(String asOfDate) {
		this.mAsOfDate = asOfDate;
	}

	public void setCheckBackIn(Float checkBackIn) {
		this.mCheckBackIn = checkBackIn;
	}

	/**
	 * @param dataThrottleLimit the dataThrottleLimit to set
	 */
	public void setDataThrottleLimit(String dataThrottleLimit) {
		this.mDataThrottleLimit = dataThrottleLimit;
	}

	public void setEmployee(boolean isEmployee) {
		this.mIsEmployee = isEmployee;
	}

	public void setHasInternetData(boolean hasInternetData) {
		this.mHasInternetData = hasInternetData;
	}

	public void setInternetAllowed(String internetAllowed) {
		this.mInternetAllowed = internetAllowed;
	}

	public void setInternetUsed(String internetUsed) {
		this.mInternetUsed = internetUsed;
	}

	public void setMessagesAllowed(String messagesAllowed) {
		this.mMessagesAllowed = messagesAllowed;
	}

	public void setMessagesUsed(String messagesUsed) {
		this.mMessagesUsed = messagesUsed;
	}

	public void setMinutesAllowed(String minutesAllowed) {
		this.mMinutesAllowed = minutesAllowed;
	}

	public void setMinutesUsed(String minutesUsed) {
		this.mMinutesUsed = minutesUsed;
	}

	public void setMobileDataAsOfDate(String mobileDataAsOfDate) {
		this.mMobileDataAsOfDate = mobileDataAsOfDate;
	}
	
	public void setMobileDataCheckBackIn(Float mobileDataCheckBackIn) {
		this.mMobileDataCheckBackIn = mobileDataCheckBackIn;
	}
	
	public void setMobileDataThrottleLimit(String mobileDataThrottleLimit) {
		this.mMobileDataThrottleLimit = mobileDataThrottleLimit;
	}


	public void setMonthlyHighSpeed(String mMonthlyHighSpeed) {
		this.mMonthlyHighSpeed = mMonthlyHighSpeed;
	}

	public void setNewCycle(String mNewCycle) {
		this.mNewCycleDate = mNewCycle;
	}

	public void setPresent911(Boolean bool) {
		this.mPresent911 = bool;
	}

	public void setShowUpsellMessage(boolean showUpsellMessage) {
		this.mShowUpsellMessage = showUpsellMessage;
	}

	/**
	 * Writes mTimeStamp, which this class does not declare, so the field comes from BaseConfig.
	 */
	public void setTimestamp(long timeStamp) {
		this.mTimeStamp = timeStamp;
	}

	/**
	 * Checks if an update for usage data is needed, based on the saved failure record.
	 */
	public static boolean isUpdateRequred() {
		// Starts as true, so a missing record, a matching SIM or any exception below all lead to
		// an update.
		boolean updateRequired =  true;
		try {
			Context ctx = AccessApplication.getInstance();
			FailureRecord failureRec = UsageDataLoader.load(ctx);
			// The record is consulted only when it exists and DeviceInfo2.isSimMatching reports
			// that its stored SIM number does not match.
			if (failureRec != null && !DeviceInfo2.isSimMatching(ctx, failureRec.getSimNumber())) {
				//skip the update while the saved retry time lies within the next week
				if ((failureRec.getTime() - System.currentTimeMillis() > 0) &&  (failureRec.getTime() - System.currentTimeMillis() < (1000 * 60 * 60 * 24 * 7))) {
					DebugLog.logInfo(UsageData.class.getSimpleName() + ".isUpdateRequred(): We are in the timeframe after last failed operation. Abort!");
					updateRequired = false;
				}
			}
		} catch (Exception e) {
			DebugLog.logError(e, UsageData.class.getSimpleName() + ".isUpdateRequred(): Failed.");
		}
		return updateRequired;
	}
	
	/**
	 * When failure is true, the saved time is now plus time, so time is a delay in milliseconds.
	 * When failure is false, 0 is saved, which clears the skip window checked by isUpdateRequred.
	 * Save errors are logged and swallowed.
	 */
	public static void setOperationFailed(boolean failure, long time) {
		try {
			FailureRecord rec = new FailureRecord();
			rec.setTime(failure ? System.currentTimeMillis() + time : 0);
			UsageDataLoader.save(AccessApplication.getInstance(), rec);
			DebugLog.logInfo(UsageData.class.getSimpleName() + ".setOperationFailed(): saved that 'the last operation failed' is " + failure);
		} catch (Exception e) {
			DebugLog.logError(e, UsageData.class.getSimpleName() + ".setOperationFailed(): Failed.");
		}
	}

}
