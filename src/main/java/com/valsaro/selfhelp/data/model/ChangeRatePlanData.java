/*
 * Holds one rate-plan change request and its result. The constructor parses the schedule-change
 * type, change type, rate-plan id and PIN from a JSON string into final fields, using an empty
 * string for any absent key. Account type, success flag, PIN-error flag and error code are set
 * afterwards. The three promotion lists start empty and are filled through their getters, which
 * hand out the object's own list instances.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.model.AccountTypeData.AccountType;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeRatePlanData extends DataObject {

	/**
	 * the account type of the change
	 */
	private AccountType mAccountType;

	/**
	 * the schedule change type.
	 */
	private final String mScheduleChange;

	/**
	 * the Change Type
	 */
	private final String mChangeType;

	/**
	 * the new rateplan id
	 */
	private final String mRatePlanId;

	/**
	 * the submitted pin
	 */
	private final String mPin;

	/**
	 * successful response from the api
	 */
	private boolean mSuccess = false;

	/**
	 * whether the response was a PIN failure
	 */
	private boolean mPINError = false;

	/**
	 * the error code
	 */
	private String mErrorCode = "";

	/**
	 * The list of promotions added from this change.
	 */
	private final PromotionsAndDiscountsList mAddedPromotionDiscounts = new PromotionsAndDiscountsList();

	/**
	 * The list of promotions removed from this change.
	 */
	private final PromotionsAndDiscountsList mRemovedPromotionDiscounts = new PromotionsAndDiscountsList();

	/**
	 * The list of promotions retained from this change.
	 */
	private final PromotionsAndDiscountsList mRetainedPromotionDiscounts = new PromotionsAndDiscountsList();

	/**
	 * Throws JSONException only when the input is not a JSON object. Missing keys never throw. The
	 * rate-plan id is read from the key spelled "rateplanId".
	 */
	public ChangeRatePlanData(String inputParameters) throws JSONException {
		super(DataObjectType.CHANGE_RATEPLAN_DATA);

		final JSONObject requestParameters = new JSONObject(inputParameters);
		this.mScheduleChange = requestParameters.optString(
				"scheduleChange", "");
		this.mChangeType = requestParameters.optString(
				"changeType", "");
		this.mRatePlanId = requestParameters.optString(
				"rateplanId", "");
		this.mPin = requestParameters.optString(
				"pin", "");
	}

	public void setAccountType(final AccountType type) {
		mAccountType = type;
	}

	public AccountType getAccountType() {
		return mAccountType;
	}

	/**
	 * The four account-type checks compare against the value given to setAccountType. Until that
	 * is called the type is null, so all four return false. Once it is set, at most one of them
	 * can be true.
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

	public String getScheduleChange() {
		return mScheduleChange;
	}

	public String getChangeType() {
		return mChangeType;
	}

	public String getRatePlanId() {
		return mRatePlanId;
	}

	public String getPin() {
		return mPin;
	}

	public void setSuccess(final boolean isSuccessful) {
		mSuccess = isSuccessful;
	}

	public boolean isSuccessful() {
		return mSuccess;
	}

	public void setPINError(boolean isPINError) {
		mPINError = isPINError;
	}

	public boolean isPINError() {
		return mPINError;
	}

	/**
	 * Passing null replaces the empty-string default, so getErrorCode can then return null.
	 */
	public void setErrorCode(String errorCode) {
		mErrorCode = errorCode;
	}

	public String getErrorCode() {
		return mErrorCode;
	}

	/**
	 * Returns the field itself rather than a copy, so entries the caller adds stay on this object
	 * and are seen by every later reader.
	 */
	public PromotionsAndDiscountsList getAddedPromotionDiscount() {
		return mAddedPromotionDiscounts;
	}

	public PromotionsAndDiscountsList getRemovedPromotionDiscounts() {
		return mRemovedPromotionDiscounts;
	}

	public PromotionsAndDiscountsList getRetainedPromotionDiscounts() {
		return mRetainedPromotionDiscounts;
	}

}
