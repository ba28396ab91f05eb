/*
 * Holds the outcome of checking a prepaid feature change. The schedule, change type and feature id
 * come from JSON. Plan validity, balance, account type, conflicts and promotion changes are filled
 * in afterwards through setters and add methods. Conflicts are kept as plain description strings
 * in four lists, split by feature versus rate plan and by current versus future, and hasConflicts
 * reads all four. The three promotion lists have no adders here and are reached only through their
 * getters.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateChangeFeaturePrepaidData extends DataObject {

    private final String mScheduleChange;
    private final String mChangeType;
    private final String mFeatureId;
    /**
     * Null until setAccountType is called, and while null every is... account check returns false.
     */
    private AccountTypeData.AccountType mAccountType;
    private boolean mCurrentPlanStatusValid;
    private boolean mBalanceSufficient;
    private float mCurrentAccountBalance;

    /**
     * Conflict descriptions are stored exactly as given, with no lookup, no detail flag and no
     * deduplication.
     */
    private final ArrayList<String> mCurrentConflictingFeatures = new ArrayList<>();
    private final ArrayList<String> mFutureConflictingFeatures = new ArrayList<>();
    private final ArrayList<String> mCurrentConflictingRatePlan = new ArrayList<>();
    private final ArrayList<String> mFutureConflictingRatePlan = new ArrayList<>();

    private final PromotionsAndDiscountsList mAddedPromotionDiscounts = new PromotionsAndDiscountsList();
    private final PromotionsAndDiscountsList mRemovedPromotionDiscounts = new PromotionsAndDiscountsList();
    private final PromotionsAndDiscountsList mRetainedPromotionDiscounts = new PromotionsAndDiscountsList();

    public ValidateChangeFeaturePrepaidData(String jsonData) throws JSONException {
        super(DataObjectType.VALIDATE_CHANGE_FEATURE_PREPAID_DATA);

        // Every JSON key is optional and defaults to the empty string, so construction fails only
        // on malformed JSON, which throws JSONException.
        JSONObject inJson = new JSONObject(jsonData);
        // Validity and balance start as false and 0.0. An object whose setters were never called
        // therefore reads as an invalid plan with insufficient balance.
        mCurrentPlanStatusValid = false;
        mBalanceSufficient = false;
        mCurrentAccountBalance = 0.0f;
        mScheduleChange = inJson.optString("scheduleChange", "");
        mChangeType = inJson.optString("changeType", "");
        mFeatureId = inJson.optString("featureId", "");
    }

    public void setAccountType(AccountTypeData.AccountType accountType) {
        mAccountType = accountType;
    }

    public AccountTypeData.AccountType getAccountType() { return mAccountType; }

    public boolean isPostPaid() { return mAccountType == AccountTypeData.AccountType.POSTPAID; }

    public boolean isFlexpay() { return mAccountType == AccountTypeData.AccountType.FLEXPAY; }

    public boolean isBusinessOrGovernment() { return mAccountType == AccountTypeData.AccountType.POSTPAID_BUSINESS_GOVERNMENT; }

    public boolean isPrePaid() { return mAccountType == AccountTypeData.AccountType.PREPAID; }

    public String getScheduleChange() {
        return mScheduleChange;
    }

    public String getChangeType() {
        return mChangeType;
    }

    public String getFeatureId() {
        return mFeatureId;
    }

    public boolean isCurrentPlanValid() {
        return mCurrentPlanStatusValid;
    }

    public void setCurrentPlanValid(boolean isValid) {
        mCurrentPlanStatusValid = isValid;
    }

    public boolean isBalanceSufficient() {
        return mBalanceSufficient;
    }

    public void setBalanceSufficient(boolean isSufficient) {
        mBalanceSufficient = isSufficient;
    }

    public float getCurrentAccountBalance() {
        return mCurrentAccountBalance;
    }

    public void setCurrentAccountBalance(float currentBalance) {
        mCurrentAccountBalance = currentBalance;
    }

    /**
     * Returns the live list, so entries added through it also count in hasConflicts.
     */
    public ArrayList<String> getCurrentConflictingFeatures() {
        return mCurrentConflictingFeatures;
    }

    public void addCurrentConflictingFeature(String description) {
        mCurrentConflictingFeatures.add(description);
    }

    public ArrayList<String> getFutureConflictingFeatures() {
        return mFutureConflictingFeatures;
    }

    public void addFutureConflictingFeature(String description) {
        mFutureConflictingFeatures.add(description);
    }

    public ArrayList<String> getCurrentConflictingRatePlan() {
        return mCurrentConflictingRatePlan;
    }

    public void addCurrentConflictingRatePlan(String description) {
        mCurrentConflictingRatePlan.add(description);
    }

    public ArrayList<String> getFutureConflictingRatePlan() {
        return mFutureConflictingRatePlan;
    }

    public void addFutureConflictingRatePlan(String description) {
        mFutureConflictingRatePlan.add(description);
    }

    /**
     * True when any of the four lists is non-empty; a single future rate plan conflict is enough.
     */
    public boolean hasConflicts() {
        return (mCurrentConflictingFeatures.size() > 0 ||
                mFutureConflictingFeatures.size() > 0 ||
                mCurrentConflictingRatePlan.size() > 0 ||
                mFutureConflictingRatePlan.size() > 0);
    }

    /**
     * The promotion lists are created empty and never replaced, so callers fill and read them
     * through these getters.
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
