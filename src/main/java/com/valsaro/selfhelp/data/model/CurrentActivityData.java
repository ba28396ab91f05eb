/*
 * Collects a snapshot of an account's current usage and plan state: voice minutes, messages,
 * shared minute and message counts, data and roaming data, account type, and prepaid plan details.
 * Every value arrives through a setter, and nothing is derived or validated here. Used, remaining
 * and included counts are therefore stored independently and stay consistent only if the caller
 * sets them consistently. The no-argument constructor tags the object as CURRENT_ACTIVITY_DATA,
 * while the typed constructor lets a subclass reuse all these fields under its own type.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.model.AccountTypeData.AccountType;

public class CurrentActivityData extends DataObject {

	// Voice and messaging usage
	private int mUsedMinutes;
	private int mRemainingMinutes;
	private int mIncludedMinutes;
	/**
	 * Kept apart from the minute counts. When it is true the included and remaining counts still
	 * hold whatever was last set, which is zero by default.
	 */
	private boolean mIsUnlimitedMinutes;
	private boolean mHasMinutesOverage;
	/**
	 * Paired with mHasMinutesOverage, but the two are set separately, so a nonzero count can sit
	 * beside a false flag.
	 */
	private int mOverageMinutes;
	private boolean mHasMessagesOverage;
	private int mUsedMessages;
	private int mRemainingMessages;
	private int mIncludedMessages;
	private int mOverageMessages;
	private boolean mIsUnlimitedMessages;
	/**
	 * Whether a separate message allowance exists. It is written by setHasMessageBucket and read
	 * through isMessagesBucketAvaialble.
	 */
	private boolean mHasMessageBucket;
	/**
	 * The shared counts are stored apart from the per-kind minute and message counts above, and
	 * nothing in this class combines the two.
	 */
	private int mSharedUsedMinMsg;
	private int mSharedRemainingMinMsg; 
	private int mSharedIncludedMinMsg; 
	/**
	 * Dates and times here are kept as the strings the caller supplies. No parsing or format check
	 * is done.
	 */
	private String mNextBillCycleStartDate;
	private String mAsOfTime;
	private boolean mHasPendingFeature;
	/**
	 * Stored as a float, unlike the int minute counts, and never applied to the minute totals
	 * inside this class.
	 */
	private float mMinutesDecrementRate;

	// Data usage
	private String mDataUnits;
	/**
	 * The data amounts are longs, which gives room beyond the int maximum of 2,147,483,647.
	 */
	private long mIncludedData;
	private long mRemainingData;
	private long mUsedData;
	private String mDataExpirationDate;
	/**
	 * The unlimited, throttled and near-limit flags are independent booleans. Nothing here checks
	 * them against mUsedData or mThrottleLimit.
	 */
	private boolean mUnlimitedData;
	private boolean mHasDataThrottled;
	private boolean mNearThrottleLimit;
	private long mThrottleLimit;

	/**
	 * The roaming limit, used and remaining values are stored, not computed. For example, setting
	 * used to 300 with a limit of 1000 leaves remaining at its old value until
	 * setDataRoamingRemaining(700) is also called.
	 */
	private long mDataRoamingLimit;
	private long mDataRoamingUsed;
	private long mDataRoamingRemaining;
	private boolean mNearDataRoamingCap;
	private boolean mDataRoamingCapped;

	// BAN associated with the current service

	private String mBAN;

	// Account Type
	private AccountType mAccountType;
	private boolean mIsMonthlyPlan;
	private boolean mSessionDataPlan;
	private boolean mVoicePlan;

	// Prepaid details

	private String mPrepaidPlanId;
	private String mPrepaidPlanNameDescription;
	private String mPrepaidUseBy;
	/**
	 * The balance and plan cost are strings, so any currency formatting comes with the value and
	 * no arithmetic is done on them here.
	 */
	private String mPrepaidCurrentBalance;
	private boolean mPrepaidEligibleForDayPass;
	private boolean mPrepaidEligibleForRenewEarly;
	private boolean mPrepaidEligibleForGoldStatus;
	/**
	 * Held as a float while the balance beside it is a string, so the two cannot be compared
	 * without a conversion.
	 */
	private float mPrepaidAmountNeededForGoldInCents;
	
	private String mPrepaidRenewalDate;

	private String mPrepaidPaymentStatus;
	private String mPrepaidCurrentPlanCost;
	private String mPrepaidTriggeredEventDate;
	private String mPrepaidTriggeredEventType;
	/**
	 * Created once, empty, and handed out by getEligiblePromotionsDiscount. Because the field is
	 * final the instance is never replaced, and callers fill it in place.
	 */
	private final PromotionsAndDiscountsList mEligiblePromotionsDiscounts = new PromotionsAndDiscountsList();

	/**
	 * This zeroing repeats Java's defaults for these fields. Other fields, such as the minute
	 * counts and mAccountType, simply start at 0, false or null.
	 */
	public CurrentActivityData() {
		super(DataObjectType.CURRENT_ACTIVITY_DATA);

		mUsedData = 0;
		mRemainingData = 0;
		mIncludedData = 0;
		mDataRoamingLimit = 0;
		mDataRoamingUsed = 0;
		mDataRoamingRemaining = 0;
		mNearDataRoamingCap = false;
		mDataRoamingCapped = false;
	}

	/**
	 * For subclasses that need a different DataObjectType. It skips the explicit zeroing above,
	 * but every field still starts at the language default of 0, false or null.
	 */
	public CurrentActivityData(DataObjectType type) {
		super(type);
	}

	/******************************* Voice API ************************************/
    public void setUsedMinutes(int UsedMinutes) {
        this.mUsedMinutes = UsedMinutes;
    }

    public int getUsedMinutes() {
        return this.mUsedMinutes;
    }

    public void setRemainingMinutes(int remainingMinutes) {
        this.mRemainingMinutes = remainingMinutes;
    }

    public int getRemainingMinutes() {
        return this.mRemainingMinutes;
    }

    public void setIncludedMinutes(int includedMinutes) {
        this.mIncludedMinutes = includedMinutes;
    }

    public int getIncludedMinutes() {
        return this.mIncludedMinutes;
    }

    public void setisMinutesUnlimited(boolean isMinutesUnlimited) {
        this.mIsUnlimitedMinutes = isMinutesUnlimited;
    }

    public boolean isMinutesUnlimited() {
        return this.mIsUnlimitedMinutes;
    }

    /**
     * Reads the stored flag only. It does not look at mOverageMinutes, which may be nonzero while
     * this returns false.
     */
    public boolean hasMinutesOverage() {
        return this.mHasMinutesOverage;
    }
    
    public void setHasMinutesOverage(boolean hasMinutesOverage) {
    	this.mHasMinutesOverage = hasMinutesOverage;
    }

    public int getOverageMinutes() {
        return this.mOverageMinutes;
    }
    
    public void setOverageMinutes(int overageMinutes) {
    	this.mOverageMinutes = overageMinutes;
    }

    public void setMinutesDecrementRate(float decrementMinutesRate) {
        this.mMinutesDecrementRate = decrementMinutesRate;
    }

    public float getMinutesDecrementRate() {
        return this.mMinutesDecrementRate;
    }

    public boolean hasMessagesOverage() {
        return this.mHasMessagesOverage;
    }
    
    public void setHasMessagesOverage(boolean hasMessagesOverage) {
    	this.mHasMessagesOverage = hasMessagesOverage;
    }

    public void setUsedMessages(int usedMessages) {
        this.mUsedMessages = usedMessages;
    }

    public int getUsedMessages() {
        return this.mUsedMessages;
    }

    public void setRemainingMessages(int remainingMessages) {
        this.mRemainingMessages = remainingMessages;
    }

    public int getRemainingMessages() {
        return this.mRemainingMessages;
    }

    public void setIncludedMessages(int includedMessages) {
        this.mIncludedMessages = includedMessages;
    }

    public int getIncludedMessages() {
        return this.mIncludedMessages;
    }

    public int getOverageMessages() {
        return this.mOverageMessages;
    }
    
    public void setOverageMessages(int overageMessages) {
    	this.mOverageMessages = overageMessages;
    }

    public void setisMessagesUnlimited(boolean isMessagesUnlimited) {
        this.mIsUnlimitedMessages = isMessagesUnlimited;
    }

    /**
     * Returns the flag stored by setisMessagesUnlimited.
     */
    public boolean isMessgaesUnlimited() {
        return this.mIsUnlimitedMessages;
    }
    
    public int getSharedUsedMinMsg() {
    	return this.mSharedUsedMinMsg;
    }
    
    public void setSharedUsedMinMsg(int sharedUsedMinMsg) {
    	this.mSharedUsedMinMsg = sharedUsedMinMsg;
    }
    
    public int getSharedRemainingMinMsg() {
    	return this.mSharedRemainingMinMsg;
    }
    
    public void setSharedRemainingMinMsg(int sharedRemainingMinMsg) {
    	this.mSharedRemainingMinMsg = sharedRemainingMinMsg;
    }
    
    public int getSharedIncludedMinMsg() {
    	return this.mSharedIncludedMinMsg;
    }
    
    public void setSharedIncludedMinMsg(int sharedIncludedMinMsg) {
    	this.mSharedIncludedMinMsg = sharedIncludedMinMsg;
    }

    public void setNextBillCycleStartDate(String billCycleStartDate) {
        this.mNextBillCycleStartDate = billCycleStartDate;
    }

    public String getNextBillCycleStartDate() {
        return this.mNextBillCycleStartDate;
    }

    public void setAsOfTime(String nowTime) {
        this.mAsOfTime = nowTime;
    }

    public String getAsOfTime() {
        return this.mAsOfTime;
    }
    
    public void setHasMessageBucket(boolean msgsAvailable) {
    	this.mHasMessageBucket = msgsAvailable;
    }
    
    /**
     * Returns the flag stored by setHasMessageBucket, the only method that writes
     * mHasMessageBucket.
     */
    public boolean isMessagesBucketAvaialble() {
    	return this.mHasMessageBucket;
    }
    
    /******************************* Voice API END ************************************/
    
    public void setDataUnits(String dataUnits) {
        this.mDataUnits = dataUnits;
    }

    public long getIncludedData() {
        return this.mIncludedData;
    }
    
    public void setIncludedData(long includedData) {
    	this.mIncludedData = includedData;
    }

    public long getRemainingData() {
        return this.mRemainingData;
    }
    
    public void setRemainingData(long remainingData) {
    	this.mRemainingData = remainingData;
    }

    public long getUsedData() {
        return this.mUsedData;
    }
    
    public void setUsedData(long usedData) {
    	this.mUsedData = usedData;
    }

    public String getDataExpirationDate() {
        return this.mDataExpirationDate;
    }
    
    public void setDataExpirationDate(String dataExpirationDate) {
    	this.mDataExpirationDate = dataExpirationDate;
    }

    public void setUnlimitedData(boolean unlimitedData) {
        this.mUnlimitedData = unlimitedData;
    }

    public boolean isUnlimitedData() {
        return this.mUnlimitedData;
    }

    /**
     * Returns the flag written by setHasDataThrottled. The getter and setter names do not mirror
     * each other, so trace this value by its field.
     */
    public boolean isDataThrottled() {
        return this.mHasDataThrottled;
    }
    
    public void setHasDataThrottled(boolean hasDataThrottled) {
    	this.mHasDataThrottled = hasDataThrottled;
    }

    public boolean isNearThrottleLimit() {
        return this.mNearThrottleLimit;
    }
    
    public void setNearThrottleLimit(boolean nearThrottleLimit) {
    	this.mNearThrottleLimit = nearThrottleLimit;
    }

    /**
     * Returned as stored. isNearThrottleLimit is a separate flag, not a comparison of mUsedData
     * against this value.
     */
    public long getThrottleLimit() {
        return this.mThrottleLimit;
    }
    
    public void setThrottleLimit(long throttleLimit) {
    	this.mThrottleLimit = throttleLimit;
    }

	/**
	 * @return the mDataRoamingLimit
	 */
	public long getDataRoamingLimit() {
		return mDataRoamingLimit;
	}

	/**
	 * @param mDataRoamingLimit
	 *            the mDataRoamingLimit to set
	 */
	public void setDataRoamingLimit(long mDataRoamingLimit) {
		this.mDataRoamingLimit = mDataRoamingLimit;
	}

	/**
	 * @return the mDataRoamingUsed
	 */
	public long getDataRoamingUsed() {
		return mDataRoamingUsed;
	}

	/**
	 * @param mDataRoamingUsed
	 *            the mDataRoamingUsed to set
	 */
	public void setDataRoamingUsed(long mDataRoamingUsed) {
		this.mDataRoamingUsed = mDataRoamingUsed;
	}

	/**
	 * @return the mDataRoamingRemaining
	 */
	public long getDataRoamingRemaining() {
		return mDataRoamingRemaining;
	}

	/**
	 * @param mDataRoamingRemaining
	 *            the mDataRoamingRemaining to set
	 */
	public void setDataRoamingRemaining(long mDataRoamingRemaining) {
		this.mDataRoamingRemaining = mDataRoamingRemaining;
	}

	/**
	 * @return the mNearDataRoamingCap
	 */
	public boolean isNearDataRoamingCap() {
		// Reports the flag the caller supplied. It is not recomputed from the roaming used and
		// limit values.
		return mNearDataRoamingCap;
	}

	/**
	 * @param mNearDataRoamingCap
	 *            the mNearDataRoamingCap to set
	 */
	public void setNearDataRoamingCap(boolean mNearDataRoamingCap) {
		this.mNearDataRoamingCap = mNearDataRoamingCap;
	}

	/**
	 * @return the mDataRoamingCapped
	 */
	public boolean isDataRoamingCapped() {
		return mDataRoamingCapped;
	}

	/**
	 * @param mDataRoamingCapped
	 *            the mDataRoamingCapped to set
	 */
	public void setDataRoamingCapped(boolean mDataRoamingCapped) {
		this.mDataRoamingCapped = mDataRoamingCapped;
	}

	public void setAccountType(final AccountType type) {
		mAccountType = type;
	}

	public AccountType getAccountType() {
		return mAccountType;
	}

	/**
	 * Each account-type check compares by identity against one enum constant. With no account type
	 * set (null), every check returns false, and at most one can be true at a time.
	 */
	public boolean isPostPaid() {
		return mAccountType == AccountType.POSTPAID;
	}

	public boolean isFlexpay() {
		return mAccountType == AccountType.FLEXPAY;
	}

	public boolean isBusinessOrGovernment() {
		return mAccountType == AccountType.POSTPAID_BUSINESS_GOVERNMENT;
	}

	public boolean isPrePaid() {
		return mAccountType == AccountType.PREPAID;
	}

	public String getPrepaidPlanId() {
		return mPrepaidPlanId;
	}

	public void setPrepaidPlanId(final String prepaidPlanId) {
		mPrepaidPlanId = prepaidPlanId;
	}

	public String getPrepaidPlanNameDescription() {
		return mPrepaidPlanNameDescription;
	}

	public void setPrepaidPlanNameDescription(
			final String prepaidPlanNameDescription) {
		mPrepaidPlanNameDescription = prepaidPlanNameDescription;
	}

	public String getPrepaidUseBy() {
		return mPrepaidUseBy;
	}

	public void setPrepaidUseBy(final String prepaidUseBy) {
		mPrepaidUseBy = prepaidUseBy;
	}

	public String getPrepaidCurrentBalance() {
		return mPrepaidCurrentBalance;
	}

	public void setPrepaidCurrentBalance(final String prepaidCurrentBalance) {
		mPrepaidCurrentBalance = prepaidCurrentBalance;
	}

	public boolean isPrepaidEligibleForDayPass() {
		return mPrepaidEligibleForDayPass;
	}

	public void setPrepaidEligibleForDayPass(
			final boolean prepaidEligibleForDayPass) {
		this.mPrepaidEligibleForDayPass = prepaidEligibleForDayPass;
	}

	public boolean isPrepaidEligibleForRenewEarly() {
		return mPrepaidEligibleForRenewEarly;
	}

	public void setPrepaidEligibleForRenewEarly(
			final boolean prepaidEligibleForRenwwEarly) {
		this.mPrepaidEligibleForRenewEarly = prepaidEligibleForRenwwEarly;
	}

	public boolean isPrepaidEligibleForGoldStatus() {
		return mPrepaidEligibleForGoldStatus;
	}

	public void setPrepaidEligibleForGoldStatus(
			final boolean prepaidEligibleForGoldStatus) {
		this.mPrepaidEligibleForGoldStatus = prepaidEligibleForGoldStatus;
	}

	public float getPrepaidAmountNeededForGoldInCents() {
		return mPrepaidAmountNeededForGoldInCents;
	}

	public void setPrepaidAmountNeededForGoldInCents(
			float prepaidAmountNeededForGoldInCents) {
		this.mPrepaidAmountNeededForGoldInCents = prepaidAmountNeededForGoldInCents;
	}

	public String getPrepaidRenewalDate() {
		return mPrepaidRenewalDate;
	}

	public void setPrepaidRenewalDate(final String prepaidRenewalDate) {
		this.mPrepaidRenewalDate = prepaidRenewalDate;
	}

	public boolean isMonthlyPlan() {
		return mIsMonthlyPlan;
	}

	public void setIsMonthlyPlan(final boolean monthlyPlan) {
		mIsMonthlyPlan = monthlyPlan;
	}

	public boolean isSessionDataPlan() {
		return mSessionDataPlan;
	}

	public void setSessionDataPlan(final boolean sessionDataPlan) {
		mSessionDataPlan = sessionDataPlan;
	}

	public boolean hasVoicePlan() {
		return mVoicePlan;
	}

	public void setVoicePlan(final boolean voicePlan) {
		mVoicePlan = voicePlan;
	}

	public String getBAN() {
		return mBAN;
	}

	/**
	 * Kept as the string given, with no format check.
	 */
	public void setBAN(final String ban) {
		mBAN = ban;
	}
	
	/**
	 * @return the mHasPendingFeature
	 */
	public boolean hasPendingFeature() {
		return this.mHasPendingFeature;
	}

	/**
	 * @param mHasPendingFeature
	 *            the mHasPendingFeature to set
	 */
	public void setHasPendingFeature(boolean mHasPendingFeature) {
		this.mHasPendingFeature = mHasPendingFeature;
	}

	public String getPrepaidPaymentStatus() {
		return mPrepaidPaymentStatus;
	}

	public void setPrepaidPaymentStatus(final String prepaidPaymentStatus) {
		mPrepaidPaymentStatus = prepaidPaymentStatus;
	}

	public String getPrepaidCurrentPlanCost() {
		return mPrepaidCurrentPlanCost;
	}

	public void setPrepaidCurrentPlanCost(final String prepaidCurrentPlanCost) {
		mPrepaidCurrentPlanCost = prepaidCurrentPlanCost;
	}

	/**
	 * The event date and type are set separately, and nothing here ties one to the other. A caller
	 * that updates one must update the other itself.
	 */
	public void setPrepaidTriggeredEventDate(final String event) {
		mPrepaidTriggeredEventDate = event;
	}

	public String getPrepaidTriggeredEventDate() {
		return mPrepaidTriggeredEventDate;
	}

	public void setPrepaidTriggeredEventType(final String eventType) {
		mPrepaidTriggeredEventType = eventType;
	}

	public String getPrepaidTriggeredEventType() {
		return mPrepaidTriggeredEventType;
	}

	/**
	 * Returns the live list rather than a copy, so the caller's additions persist on this object.
	 * The list is never null because it is created along with the object.
	 */
	public PromotionsAndDiscountsList getEligiblePromotionsDiscount() {
		return mEligiblePromotionsDiscounts;
	}

}
