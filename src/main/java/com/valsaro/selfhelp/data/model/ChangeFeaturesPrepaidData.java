/*
 * Carries a prepaid feature change request parsed from JSON, along with its outcome and three
 * lists of promotions and discounts that are added, removed or retained. All four request values
 * (feature id, PIN, schedule change and change type) are optional and default to empty strings, so
 * a missing key never fails construction, though malformed JSON still throws. The lists are final
 * and created here, so each getter always returns the same instance.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeFeaturesPrepaidData extends DataObject {

    private AccountTypeData.AccountType mAccountType = null;

    // PIN
    private final String mPin;

    // Features
    private final String mFeatureId;
    private final String mScheduleChange;
    private final String mChangeType;

    // Success / Error Code
    private boolean mSuccess = false;
    /**
     * Kept apart from mSuccess and mErrorCode; nothing here sets one from another.
     */
    private boolean mPINError = false;
    private String mErrorCode = "";

    private final PromotionsAndDiscountsList mAddedPromotionDiscounts;
    private final PromotionsAndDiscountsList mRemovedPromotionDiscounts;
    private final PromotionsAndDiscountsList mRetainedPromotionDiscounts;

    public ChangeFeaturesPrepaidData(String input) throws JSONException {
        super(DataObject.DataObjectType.CHANGE_FEATURE_PREPAID_DATA);

        mAddedPromotionDiscounts = new PromotionsAndDiscountsList();
        mRemovedPromotionDiscounts = new PromotionsAndDiscountsList();
        mRetainedPromotionDiscounts = new PromotionsAndDiscountsList();

        // Every key uses optString with an empty default, so only unparsable input throws.
        JSONObject jsonInput = new JSONObject(input);
        mScheduleChange = jsonInput.optString("scheduleChange", "");
        mChangeType = jsonInput.optString("changeType", "");
        mFeatureId = jsonInput.optString("featureId", "");
        mPin = jsonInput.optString("pin", "");
    }

    public void setAccountType(AccountTypeData.AccountType accountType) {
        mAccountType = accountType;
    }

    public AccountTypeData.AccountType getAccountType() {
        return mAccountType;
    }

    /**
     * While the account type is null, each of these checks returns false.
     */
    public boolean isPostPaid() {
        return (mAccountType == AccountTypeData.AccountType.POSTPAID);
    }

    public boolean isFlexpay() {
        return (mAccountType == AccountTypeData.AccountType.FLEXPAY);
    }

    public boolean isBusinessOrGovernment() {
        return (mAccountType == AccountTypeData.AccountType.POSTPAID_BUSINESS_GOVERNMENT);
    }

    public boolean isPrePaid() {
        return (mAccountType == AccountTypeData.AccountType.PREPAID);
    }

    public String getScheduleChange() {
        return mScheduleChange;
    }

    public String getChangeType() {
        return mChangeType;
    }

    public String getFeatureId() {
        return mFeatureId;
    }

    public String getPin() {
        return mPin;
    }

    public void setSuccess(boolean isSuccessful) {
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

    public void setErrorCode(String errorCode) {
        this.mErrorCode = errorCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    /**
     * The field is final, so every call returns the instance created in the constructor.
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
