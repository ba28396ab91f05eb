/*
 * Holds the outcome of checking a rate plan change. The schedule, change type and target rate plan
 * id come from JSON. Plan validity, balance, account type, conflicts and promotion changes are
 * filled in afterwards through setters and add methods. Conflicts are plain description strings in
 * four lists, split by feature versus rate plan and by current versus future. hasConflicts reads
 * all four lists, while hasFeatureConflicts reads only the feature pair.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateChangeRatePlanData extends DataObject {

    private final String mScheduleChange;
    private final String mChangeType;
    private final String mRatePlanId;
    /**
     * Null until setAccountType is called, and while null every is... account check returns false.
     */
    private AccountTypeData.AccountType mAccountType;
    private boolean mCurrentPlanStatusValid;
    private boolean mBalanceSufficient;
    private float mCurrentAccountBalance;

    private final ArrayList<String> mCurrentConflictingFeatures = new ArrayList<>();
    private final ArrayList<String> mFutureConflictingFeatures = new ArrayList<>();
    private final ArrayList<String> mCurrentConflictingRatePlan = new ArrayList<>();
    private final ArrayList<String> mFutureConflictingRatePlan = new ArrayList<>();

    private final PromotionsAndDiscountsList mAddedPromotionDiscounts = new PromotionsAndDiscountsList();
    private final PromotionsAndDiscountsList mRemovedPromotionDiscounts = new PromotionsAndDiscountsList();
    private final PromotionsAndDiscountsList mRetainedPromotionDiscounts = new PromotionsAndDiscountsList();


    public ValidateChangeRatePlanData(String jsonData) throws JSONException {
        super(DataObjectType.VALIDATE_CHANGE_RATEPLAN_DATA);

        // These defaults mean an object whose setters were never called reads as an invalid plan,
        // insufficient balance and a zero balance.
        mCurrentPlanStatusValid = false;
        mBalanceSufficient = false;
        mCurrentAccountBalance = 0.0f;
        JSONObject inJson = new JSONObject(jsonData);
        // Each key is optional and defaults to the empty string, so only malformed JSON throws
        // JSONException.
        mScheduleChange = inJson.optString("scheduleChange", "");
        mChangeType = inJson.optString("changeType", "");
        // The key is spelled rateplanId, with a lowercase p. If it is absent, the id is empty
        // rather than an error.
        mRatePlanId = inJson.optString("rateplanId", "");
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

    public String getRatePlanId() {
        return mRatePlanId;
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
     * Returns the live list, so entries added through it affect both conflict checks.
     */
    public ArrayList<String> getCurrentConflictingFeatures() {
        return mCurrentConflictingFeatures;
    }

    public void addCurrentConflictingFeature(String description) {
        // Descriptions are appended as given, and duplicates are kept.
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
     * True when any of the four conflict lists is non-empty.
     */
    public boolean hasConflicts() {
        return (mCurrentConflictingFeatures.size() > 0 ||
                mFutureConflictingFeatures.size() > 0 ||
                mCurrentConflictingRatePlan.size() > 0 ||
                mFutureConflictingRatePlan.size() > 0);
    }

    /**
     * Checks only the two feature lists. With a single current rate plan conflict, hasConflicts is
     * true but this returns false.
     */
    public boolean hasFeatureConflicts() {
        return (mCurrentConflictingFeatures.size() > 0 ||
                mFutureConflictingFeatures.size() > 0);
    }

    /**
     * The three promotion lists are created empty and never replaced, so callers fill and read
     * them through these getters.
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
