/*
 * Collects a prepaid account's features into four lists (eligible, current, pending add, pending
 * remove), plus eligible, active and pending promotion/discount lists. Each add method wraps its
 * arguments in a CommonFeature, tags it with a state and appends it to the matching list. Getters
 * return the live internal lists, so the promotion lists are filled by callers through them.
 * hasFeaturesToDisplay answers whether any feature list has entries.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

import java.util.ArrayList;

/**
 * Data object to store data about features a pre-paid customer is eligible for, or is subscribed to
 */
public class EligibleFeaturesPrepaidData extends DataObject {
    private AccountTypeData.AccountType mAccountType;
    /**
     * False until setPlanStatus is called.
     */
    private boolean mPlanStatusPaid = false;

    private final ArrayList<CommonFeature> mEligibleFeatures = new ArrayList<>();
    private final ArrayList<CommonFeature> mCurrentFeatures = new ArrayList<>();
    private final ArrayList<CommonFeature> mPendingAddFeatures = new ArrayList<>();
    private final ArrayList<CommonFeature> mPendingRemoveFeatures = new ArrayList<>();

    private final PromotionsAndDiscountsList mEligiblePromotionsDiscounts = new PromotionsAndDiscountsList();
    private final PromotionsAndDiscountsList mActivePromotionsDiscounts = new PromotionsAndDiscountsList();
    private final PromotionsAndDiscountsList mPendingPromotionsDiscounts = new PromotionsAndDiscountsList();

    public EligibleFeaturesPrepaidData() {
        super(DataObjectType.ELIGIBLE_FEATURES_PREPAID_DATA);
    }

    public void setAccountType(AccountTypeData.AccountType aAccountType) {
        mAccountType = aAccountType;
    }

    public AccountTypeData.AccountType getAccountType() {
        return mAccountType;
    }

    public boolean isPostPaid() {
        return mAccountType == AccountTypeData.AccountType.POSTPAID;
    }

    public boolean isFlexpay() {
        return mAccountType == AccountTypeData.AccountType.FLEXPAY;
    }

    public boolean isBusinessOrGovernment() {
        return mAccountType == AccountTypeData.AccountType.POSTPAID_BUSINESS_GOVERNMENT;
    }

    public boolean isPrePaid() {
        return mAccountType == AccountTypeData.AccountType.PREPAID;
    }

    public void setPlanStatus(boolean aPaidStatus) {
        mPlanStatusPaid = aPaidStatus;
    }

    public boolean isPlanStatusPaid() {
        return mPlanStatusPaid;
    }

    /**
     * Considers only the four feature lists; promotions and discounts alone do not count as
     * something to display.
     */
    public boolean hasFeaturesToDisplay() {
        return mEligibleFeatures.size() > 0 || mCurrentFeatures.size() > 0 || mPendingAddFeatures.size() > 0 ||
                mPendingRemoveFeatures.size() > 0;
    }

    /**
     * Current chargeable features use the three-argument constructor, so their prorated cost is 0.
     */
    public void addChargeableFeature(String aChargeableFeatureCode, String aDescription, float aCost) {
        CommonFeature lCurrentChargeableFeature = new CommonFeature(aChargeableFeatureCode, aDescription, aCost);
        lCurrentChargeableFeature.setCurrent();
        mCurrentFeatures.add(lCurrentChargeableFeature);
    }

    /**
     * Eligible features are the only ones given a prorated charge here.
     */
    public void addEligibleFeature(String aServiceOfferingName, String aDesc, float lRecurringCharge, float
            lProratedCharge) {
        CommonFeature lEligibleFeature = new CommonFeature(aServiceOfferingName, aDesc, lRecurringCharge,
                lProratedCharge);
        lEligibleFeature.setEligible();
        mEligibleFeatures.add(lEligibleFeature);
    }

    /**
     * Pending-remove features are tagged PENDING, the same as pending-add ones. Only the list a
     * feature sits in tells whether it is being added or removed.
     */
    public void addPendingRemoveFeature(String aChargeableFeatureCode, String aDescription, float aCost) {
        CommonFeature lPendingRemoveFeature = new CommonFeature(aChargeableFeatureCode, aDescription, aCost);
        lPendingRemoveFeature.setPending();
        mPendingRemoveFeatures.add(lPendingRemoveFeature);
    }

    public void addPendingAddFeature(String aServiceOfferingName, String aDesc, float aRecurringCharge) {
        CommonFeature lPendingFeature = new CommonFeature(aServiceOfferingName, aDesc, aRecurringCharge);
        lPendingFeature.setPending();
        mPendingAddFeatures.add(lPendingFeature);
    }

    public ArrayList<CommonFeature> getCurrentFeatures() {
        return mCurrentFeatures;
    }

    public ArrayList<CommonFeature> getEligibleFeatures() {
        return mEligibleFeatures;
    }

    public ArrayList<CommonFeature> getPendingAddFeatures() {
        return mPendingAddFeatures;
    }

    public ArrayList<CommonFeature> getPendingRemoveFeatures() {
        return mPendingRemoveFeatures;
    }

    public PromotionsAndDiscountsList getEligiblePromotionDiscount() {
        return mEligiblePromotionsDiscounts;
    }

    public PromotionsAndDiscountsList getActivePromotionDiscounts() {
        return mActivePromotionsDiscounts;
    }

    public PromotionsAndDiscountsList getPendingPromotionDiscounts() {
        return mPendingPromotionsDiscounts;
    }

    /**
     * Data object to store basic data about a feature
     */
    public static class CommonFeature {
        /**
         * State codes for mEligibleCurrentPending. An int field starts at 0, which equals
         * ELIGIBLE_FEATURE, so a feature that is never tagged reports isEligibleFeature() as true.
         */
        private static final int ELIGIBLE_FEATURE = 0;
        private static final int CURRENT_FEATURE = 1;
        private static final int PENDING_FEATURE = 2;

        private final String mFeatureName;
        private final String mDescription;
        private final float mCost;
        private final float mProratedCost;

        private int mEligibleCurrentPending;

        /**
         * Prorated cost is fixed at 0 for features built with this constructor.
         */
        public CommonFeature(String aFeatureName, String aDescription, float aCost) {
            mFeatureName = aFeatureName;
            mDescription = aDescription;
            mCost = aCost;
            mProratedCost = 0;
        }

        public CommonFeature(String aFeatureName, String aDescription, float aCost, float aProratedCost) {
            mFeatureName = aFeatureName;
            mDescription = aDescription;
            mCost = aCost;
            mProratedCost = aProratedCost;
        }

        public String getFeatureName() {
            return mFeatureName;
        }

        public String getDescription() {
            return mDescription;
        }

        public float getCost() {
            return mCost;
        }

        public float getProratedCost() {
            return mProratedCost;
        }

        public boolean isEligibleFeature() {
            return mEligibleCurrentPending == ELIGIBLE_FEATURE;
        }

        public boolean isCurrentFeature() {
            return mEligibleCurrentPending == CURRENT_FEATURE;
        }

        public boolean isPendingFeature() {
            return mEligibleCurrentPending == PENDING_FEATURE;
        }

        public void setEligible() {
            mEligibleCurrentPending = ELIGIBLE_FEATURE;
        }

        public void setCurrent() {
            mEligibleCurrentPending = CURRENT_FEATURE;
        }

        public void setPending() {
            mEligibleCurrentPending = PENDING_FEATURE;
        }
    }

}
