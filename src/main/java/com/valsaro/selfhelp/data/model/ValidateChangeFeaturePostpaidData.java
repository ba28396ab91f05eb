/*
 * Holds the outcome of checking a postpaid feature change. The line number and feature id are
 * parsed from JSON. Account type, restriction flags, current and pending features, conflicts and
 * discounts are supplied afterwards through setters and add methods. Conflicts are looked up in
 * the feature lists, so addCurrentFeature and addPendingFeature must run before the matching
 * conflict adders, or those conflicts come out without description and cost. Getters return the
 * live lists, so callers share this object's state and can change it.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.myaccount.PlansFeatures.postpaid.FeaturePostpaid;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateChangeFeaturePostpaidData extends DataObject {

    private final String mMSISDN;
    private final String mFeatureId;
    /**
     * Null until setAccountType is called, and while null every is... account check returns false.
     */
    private AccountTypeData.AccountType mAccountType;
    private boolean mUserRestricted;
    private boolean mPendingRatePlanChange;

    /**
     * Each conflict list may hold detail-less entries for SOC codes that were not among the
     * features known when the conflict was added.
     */
    private final ArrayList<PostpaidConflict> mCurrentConflictingFeatures = new ArrayList<>();
    private final ArrayList<PostpaidConflict> mPendingConflictingFeatures = new ArrayList<>();
    private final ArrayList<FeaturePostpaid> mCurrentFeatures = new ArrayList<>();
    private final ArrayList<FeaturePostpaid> mPendingFeatures= new ArrayList<>();
    private final ArrayList<Discount> mDiscounts= new ArrayList<>();

    /**
     * One conflicting SOC code. The three-argument constructor marks it as having details to show.
     * The one-argument constructor marks it detail-less, with an empty description and zero cost.
     */
    public static class PostpaidConflict {
        private final String mSOCCode;
        private final String mDescription;
        private final float mCost;
        private final boolean mDetailAvailable;

        public PostpaidConflict(String socCode, String description, float cost) {
            mSOCCode = socCode;
            mDescription = description;
            mCost = cost;
            mDetailAvailable = true;
        }

        public PostpaidConflict(String socCode) {
            mSOCCode = socCode;
            mDescription = "";
            mCost = 0.0f;
            mDetailAvailable = false;
        }

        public String getSOCCode() {
            return mSOCCode;
        }

        public String getDescription() {
            return mDescription;
        }

        public float getCost() {
            return mCost;
        }

        public boolean isDetailAvailable() {
            return mDetailAvailable;
        }
    }

    public static class Discount {
        private final String mDescription;
        private final String mDiscountType;
        private final float mAmount;
        private final Calendar mDateEffective;
        private final Calendar mDateExpires;

        public Discount(String description, String discountType, float amount, Calendar dateEffective,
                          Calendar dateExpires) {
            mDescription = description;
            // discountType must not be null, since trim is called on it. Trimming lets a padded
            // value such as " % " still match the exact symbols tested below.
            mDiscountType = discountType.trim();
            mAmount = amount;
            mDateEffective = dateEffective;
            mDateExpires = dateExpires;
        }

        public String getDescription() {
            return mDescription;
        }

        /**
         * Only the exact symbol "%" counts after trimming. A type that is neither "%" nor "$"
         * makes both this and isDiscountAmount return false.
         */
        public boolean isDiscountPercent() {
            return "%".equals(mDiscountType);
        }

        public boolean isDiscountAmount() {
            return "$".equals(mDiscountType);
        }

        public float getAmount() {
            return mAmount;
        }

        public Calendar getDateEffective() {
            return mDateEffective;
        }

        public Calendar getDateExpires() {
            return mDateExpires;
        }
    }

    public ValidateChangeFeaturePostpaidData(String jsonData) throws JSONException {
        super(DataObjectType.VALIDATE_CHANGE_FEATURE_POSTPAID_DATA);

        // msisdn is optional and defaults to the empty string. featureId is read with getString,
        // so a missing featureId throws JSONException and no object is built.
        JSONObject inJson = new JSONObject(jsonData);
        mMSISDN = inJson.optString("msisdn", "");
        mFeatureId = inJson.getString("featureId");
        mUserRestricted = false;
    }

    public void setAccountType(AccountTypeData.AccountType accountType) {
        mAccountType = accountType;
    }

    public AccountTypeData.AccountType getAccountType() { return mAccountType; }

    public boolean isPostPaid() { return mAccountType == AccountTypeData.AccountType.POSTPAID; }

    public boolean isFlexpay() { return mAccountType == AccountTypeData.AccountType.FLEXPAY; }

    public boolean isBusinessOrGovernment() { return mAccountType == AccountTypeData.AccountType.POSTPAID_BUSINESS_GOVERNMENT; }

    public boolean isPrePaid() { return mAccountType == AccountTypeData.AccountType.PREPAID; }

    public String getFeatureId() { return mFeatureId; }

    public String getMSISDN() {
        return mMSISDN;
    }

    public boolean isUserRestricted() {
        return mUserRestricted;
    }

    public void setUserRestricted(boolean isUserRestricted) {
        mUserRestricted = isUserRestricted;
    }

    public boolean isPendingRatePlanChange() {
        return mPendingRatePlanChange;
    }

    public void setPendingRatePlanChange(boolean isPendingRatePlanChange) {
        mPendingRatePlanChange = isPendingRatePlanChange;
    }

    public void addCurrentFeature(String featureId, String description, float cost,
                                  boolean isDataSOC) {
        FeaturePostpaid currentFeature = new FeaturePostpaid(featureId, description,
                cost, isDataSOC);
        mCurrentFeatures.add(currentFeature);
    }

    /**
     * Returns the list itself, not a copy. addCurrentConflictingFeature searches this list, so
     * features must be added here before their conflicts.
     */
    public ArrayList<FeaturePostpaid> getCurrentFeatures() {
        return mCurrentFeatures;
    }

    public void addPendingFeature(String featureId, String description, float cost,
                                  boolean isDataSOC) {
        FeaturePostpaid pendingFeature = new FeaturePostpaid(featureId, description,
                cost, isDataSOC);
        mPendingFeatures.add(pendingFeature);
    }

    public ArrayList<FeaturePostpaid> getPendingFeatures() {
        return mPendingFeatures;
    }

    public ArrayList<PostpaidConflict> getCurrentConflictingFeatures() {
        return mCurrentConflictingFeatures;
    }

    /**
     * Looks up the code among current features, ignoring case, and takes the first match's
     * description and cost. Example: with a current feature "ABC1" costing 5.0, adding "abc1"
     * stores a conflict that keeps the caller's "abc1" spelling, that feature's description, cost
     * 5.0 and detail flag true. Adding "XYZ" with no match stores a detail-less conflict.
     * Duplicates are not checked, so adding the same code twice yields two entries.
     */
    public void addCurrentConflictingFeature(String socCode) {
        for(FeaturePostpaid feature : mCurrentFeatures) {
            if (feature.getFeatureId().equalsIgnoreCase(socCode)) {
                mCurrentConflictingFeatures.add(
                        new PostpaidConflict(socCode, feature.getDescription(), feature.getCost()));
                return;
            }
        }
        mCurrentConflictingFeatures.add(new PostpaidConflict(socCode));
    }

    public ArrayList<PostpaidConflict> getPendingConflictingFeatures() {
        return mPendingConflictingFeatures;
    }

    /**
     * Uses the same lookup as for current conflicts, but searches only the pending feature list.
     */
    public void addPendingConflictingFeature(String socCode) {
        for(FeaturePostpaid feature : mPendingFeatures) {
            if (feature.getFeatureId().equalsIgnoreCase(socCode)) {
                mPendingConflictingFeatures.add(
                        new PostpaidConflict(socCode, feature.getDescription(), feature.getCost()));
                return;
            }
        }
        mPendingConflictingFeatures.add(new PostpaidConflict(socCode));
    }

    /**
     * Counts detail-less conflicts too, so any added code, matched or not, makes this true.
     */
    public boolean hasConflicts() {
        return (mCurrentConflictingFeatures.size() > 0 ||
                mPendingConflictingFeatures.size() > 0);
    }

    /**
     * Narrower than hasConflicts: it is true only when at least one conflict in either list has
     * details. A result made only of unmatched SOC codes gives hasConflicts true and this false.
     */
    public boolean hasConflictsToDisplay() {
        for(PostpaidConflict conflict : mCurrentConflictingFeatures) {
            if(conflict.isDetailAvailable()) {
                return true;
            }
        }
        for(PostpaidConflict conflict : mPendingConflictingFeatures) {
            if(conflict.isDetailAvailable()) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<Discount> getDiscounts() {
        return mDiscounts;
    }

    public void addDiscount(String description, String discountType, float amount,
                            Calendar dateEffective, Calendar dateExpires) {
        // Each call appends a new entry; equal discounts are not merged.
        Discount discount = new Discount(description, discountType, amount, dateEffective, dateExpires);
        mDiscounts.add(discount);
    }

    /**
     * Returns the first current feature flagged as a data SOC, or null when none is flagged.
     * Pending features are not searched.
     */
    public FeaturePostpaid getDataSOC() {
        for(FeaturePostpaid feature : mCurrentFeatures) {
            if (feature.isDataSOC()) {
                return feature;
            }
        }
        return null;
    }
}
