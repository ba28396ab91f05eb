/*
 * A single promotion or discount record built up through setters. The string fields start empty
 * and the three dates start null. PromotionsAndDiscountsList reads the dates through the getters
 * below to sort these records.
 */
package com.valsaro.selfhelp.data.model;

import java.util.Calendar;

public class PromotionDiscountData {

	private String mIdentifier;
	private String mDescription;
	private String mShortDescription;
	private String mState;
	private String mType;
	private String mRatePlanId;
	private String mFeatureId;

	/**
	 * Package-private and null until set. A null here sends the record to the end of the list when
	 * the matching comparator sorts it.
	 */
	Calendar mExpiryDate;
	Calendar mAwardEndDate;
	Calendar mAwardStartDate;

	/**
	 * Empty strings let callers read the text fields without null checks, unless a setter is later
	 * given null.
	 */
	public PromotionDiscountData() {
		mIdentifier = "";
		mDescription = "";
		mShortDescription = "";
		mState = "";
		mType = "";
		mRatePlanId = "";
		mFeatureId = "";
	}

	public String getPromotionIdentifier() {
		return mIdentifier;
	}

	public void setPromotionIdentifier(String identifier) {
		this.mIdentifier = identifier;
	}

	public String getPromotionDescription() {
		return mDescription;
	}

	public void setPromotionDescription(String description) {
		this.mDescription = description;
	}

	public String getPromotionShortDescription() {
		return mShortDescription;
	}

	public void setPromotionShortDescription(String shortDescription) {
		this.mShortDescription = shortDescription;
	}

	public String getPromotionState() {
		return mState;
	}

	public void setPromotionState(String state) {
		this.mState = state;
	}

	/**
	 * Reads mType, the field written by setAwardTriggerType.
	 */
	public String getAwardTrigger() {
		return mType;
	}

	public void setAwardTriggerType(String triggerType) {
		this.mType = triggerType;
	}

	public Calendar getExpiryDate() {
		return mExpiryDate;
	}

	/**
	 * Stores the given Calendar itself, so later changes to it affect any sort by expiry.
	 */
	public void setExpiryDate(Calendar expirationDate) {
		this.mExpiryDate = expirationDate;
	}

	public Calendar getAwardStartDate() {
		return mAwardStartDate;
	}

	public void setAwardStartDate(Calendar awardStart) {
		this.mAwardStartDate = awardStart;
	}

	public Calendar getAwardEndDate() {
		return mAwardEndDate;
	}

	public void setAwardEndDate(Calendar awardEndDate) {
		this.mAwardEndDate = awardEndDate;
	}

	public String getPromotionRatePlanId() {
		return mRatePlanId;
	}

	public void setPromotionRatePlanId(String ratePlanID) {
		this.mRatePlanId = ratePlanID;
	}

	public String getPromotionFeatureID() {
		return mFeatureId;
	}

	public void setPromotionFeatureId(String featureId) {
		this.mFeatureId = featureId;
	}
}
