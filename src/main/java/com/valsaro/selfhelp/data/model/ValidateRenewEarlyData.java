/*
 * Holds the outcome of checking an early renewal. Only the rate plan id is read from JSON. The
 * plan description and cost, validity, balance, pending plan flag, features and promotion changes
 * are filled in afterwards. The two derived values are the total cost, which is the base plan cost
 * plus every additional feature's cost, and whether changes are pending, which combines a flag
 * with the future conflict list. Unlike in the change models, the rate plan id can be replaced
 * after construction through setRatePlanId.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateRenewEarlyData extends DataObject {
    /**
     * A paid extra whose cost getTotalPlanCost adds to the plan's base cost.
     */
    public static class AdditionalFeature {
        private final String mDescription;
        private final float mCost;

        public AdditionalFeature(String description, float cost) {
            mDescription = description;
            mCost = cost;
        }

        public String getDescription() {
            return mDescription;
        }

        public float getCost() {
            return mCost;
        }
    }

    /**
     * Null until setAccountType is called, and while null every is... account check returns false.
     */
    private AccountTypeData.AccountType mAccountType;
    private String mRatePlanId;
    private String mRatePlanDescription;
    private boolean mCurrentPlanStatusValid;
    private boolean mBalanceSufficient;
    private float mCurrentAccountBalance;
    private float mRatePlanCost;
    private boolean mPendingPlans;

    private final ArrayList<AdditionalFeature> mAdditionalFeatures = new ArrayList<>();
    private final ArrayList<String> mFutureConflictingFeatures = new ArrayList<>();
    /**
     * Plan features are description strings only and do not affect getTotalPlanCost.
     */
    private final ArrayList<String> mPlanFeatures = new ArrayList<>();

    private final PromotionsAndDiscountsList mAddedPromotionDiscounts = new PromotionsAndDiscountsList();
    private final PromotionsAndDiscountsList mRemovedPromotionDiscounts = new PromotionsAndDiscountsList();

    public ValidateRenewEarlyData(String jsonData) throws JSONException {
        super(DataObjectType.VALIDATE_RENEW_EARLY_DATA);

        // These defaults mean an object whose setters were never called reads as an empty,
        // zero-cost, invalid plan with insufficient balance and no pending plan.
        mRatePlanId = "";
        mRatePlanDescription = "";
        mCurrentPlanStatusValid = false;
        mBalanceSufficient = false;
        mCurrentAccountBalance = 0.0f;
        mRatePlanCost = 0.0f;
        mPendingPlans = false;
        JSONObject inJson = new JSONObject(jsonData);
        // A missing rateplanId key leaves the id empty, while malformed JSON throws JSONException.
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

    public String getRatePlanId() {
        return mRatePlanId;
    }

    public void setRatePlanId(String ratePlanId) {
        mRatePlanId = ratePlanId;
    }

    public String getRatePlanDescription() {
        return mRatePlanDescription;
    }

    public void setRatePlanDescription(String ratePlanDescription) {
        mRatePlanDescription = ratePlanDescription;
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

    public float getRatePlanCost() {
        return mRatePlanCost;
    }

    public void setRatePlanCost(float ratePlanCost) {
        mRatePlanCost = ratePlanCost;
    }

    /**
     * Adds the additional feature costs in float, starting from the base cost. Example: a base of
     * 40.0 with additional features costing 10.0 and 5.5 gives 55.5. With no additional features
     * it returns the base cost alone.
     */
    public float getTotalPlanCost() {
        float planCost = mRatePlanCost;
        for(AdditionalFeature addlFeature : mAdditionalFeatures) {
            planCost = planCost + addlFeature.getCost();
        }
        return planCost;
    }

    /**
     * True if the pending plan flag is set or at least one future conflicting feature is recorded;
     * either one alone is enough.
     */
    public boolean hasPendingChanges() {
        return mPendingPlans || mFutureConflictingFeatures.size() > 0;
    }

    public void setPendingPlan(boolean hasPendingPlan) {
        mPendingPlans = hasPendingPlan;
    }

    public ArrayList<String> getFutureConflictingFeatures() {
        return mFutureConflictingFeatures;
    }

    public void addFutureConflictingFeature(String description) {
        mFutureConflictingFeatures.add(description);
    }

    public void addPlanFeature(String description) {
        mPlanFeatures.add(description);
    }

    public void addAdditionalFeature(String description, float cost) {
        // Each call appends an entry, so adding the same feature twice counts its cost twice in
        // getTotalPlanCost.
        AdditionalFeature addlFeature = new AdditionalFeature(description, cost);
        mAdditionalFeatures.add(addlFeature);
    }

    /**
     * Returns the live list, so entries added through it also change getTotalPlanCost.
     */
    public ArrayList<AdditionalFeature> getAdditionalFeatures() {
        return mAdditionalFeatures;
    }

    public ArrayList<String> getPlanFeatures() {
        return mPlanFeatures;
    }

    /**
     * Only added and removed promotion lists exist here. Both are created empty and filled through
     * these getters.
     */
    public PromotionsAndDiscountsList getAddedPromotionDiscount() {
        return mAddedPromotionDiscounts;
    }

    public PromotionsAndDiscountsList getRemovedPromotionDiscounts() {
        return mRemovedPromotionDiscounts;
    }
}
