/*
 * Describes the rate plans a customer can move to and any plan change already pending. It also
 * carries flags about the current plan (paid, monthly, discontinued, activation-only) and three
 * promotion/discount lists. Eligible plans accumulate in a list through addEligibleRatePlan. At
 * most one pending plan is held, and each setPendingRatePlan call replaces it. Getters return the
 * internal objects themselves.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

import java.util.ArrayList;

/**
 * Data object to store data about rate plans a customer is eligible for, or has pending
 */
public class EligibleRatePlansData extends DataObject {
    private AccountTypeData.AccountType mAccountType;
    private boolean mPlanStatusPaid = false;

    /**
     * Current-plan flags; each stays false until its setter is called.
     */
    private boolean mPlanMonthly = false;
    private boolean mPlanDiscontinued = false;
    private boolean mAvailableForActivationOnly = false;

    /**
     * Plans appear in the order addEligibleRatePlan was called; nothing here sorts them.
     */
    private final ArrayList<EligibleRatePlan> mEligibleRatePlans = new ArrayList<>();

    /**
     * Null until setPendingRatePlan is called, so callers must check for null before using it.
     */
    private EligibleRatePlan mPendingRatePlan;

    private final PromotionsAndDiscountsList mEligiblePromotionsDiscounts = new PromotionsAndDiscountsList();
    private final PromotionsAndDiscountsList mActivePromotionsDiscounts = new PromotionsAndDiscountsList();
    private final PromotionsAndDiscountsList mPendingPromotionsDiscounts = new PromotionsAndDiscountsList();

    public EligibleRatePlansData() {
        super(DataObjectType.ELIGIBLE_RATEPLANS_DATA);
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

    public void setPlanDiscontinued(boolean aIsPlanDiscontinued) {
        mPlanDiscontinued = aIsPlanDiscontinued;
    }

    public void setAvailableForActivationOnly(boolean aIsPlanActivationOnly) {
        mAvailableForActivationOnly = aIsPlanActivationOnly;
    }

    public boolean isAvailableForActivationOnly() {
        return mAvailableForActivationOnly;
    }

    public boolean isPlanDiscontinued() {
        return mPlanDiscontinued;
    }

    public void setPlanMonthly(boolean aIsPlanMonthly) {
        mPlanMonthly = aIsPlanMonthly;
    }

    public boolean isPlanMonthly() {
        return mPlanMonthly;
    }

    /**
     * Every plan added here is tagged eligible, and its monthly flag comes from the caller.
     */
    public void addEligibleRatePlan(String aRatePlanId, String aDescription, String aLongDescription,
                                    float aRecurringCharge, boolean aIsMonthly) {
        EligibleRatePlan lEligibleRatePlan = new EligibleRatePlan(aRatePlanId, aDescription, aLongDescription,
                aRecurringCharge, aIsMonthly);
        lEligibleRatePlan.setEligible();
        mEligibleRatePlans.add(lEligibleRatePlan);
    }

    public ArrayList<EligibleRatePlan> getEligibleRatePlans() {
        return mEligibleRatePlans;
    }

    /**
     * Builds a new plan on each call, replacing any earlier pending plan. A pending plan always
     * has an empty long description and is always marked monthly, whatever the caller's plan is.
     */
    public void setPendingRatePlan(String aRatePlanId, String aDescription, float aRecurringCharge) {
        mPendingRatePlan = new EligibleRatePlan(aRatePlanId, aDescription, "", aRecurringCharge, true);
        mPendingRatePlan.setPending();
    }

    public EligibleRatePlan getPendingRatePlan() {
        return mPendingRatePlan;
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
     * Data object to store basic data about a rate plan
     */
    public static class EligibleRatePlan {
        /**
         * State codes for mEligiblePending. Since the int starts at 0, a plan that is never tagged
         * reads as eligible. A value of 1 is never set by this class, so neither check returns
         * true for it.
         */
        private static final int ELIGIBLE_PLAN = 0;
        private static final int PENDING_PLAN = 2;

        private final String mRatePlanId;
        private final String mDescription;
        private final String mLongDescription;
        private final float mCost;
        private final boolean mMonthlyPlan;

        private int mEligiblePending;

        public EligibleRatePlan(String aRatePlanId, String aDescription, String aLongDescription, float aCost,
                                boolean aMonthlyPlan) {
            mRatePlanId = aRatePlanId;
            mDescription = aDescription;
            mLongDescription = aLongDescription;
            mCost = aCost;
            mMonthlyPlan = aMonthlyPlan;
        }

        public String getRatePlanId() {
            return mRatePlanId;
        }

        public String getDescription() {
            return mDescription;
        }

        public String getLongDescription() {
            return mLongDescription;
        }

        public float getCost() {
            return mCost;
        }

        public boolean isMonthlyPlan() {
            return mMonthlyPlan;
        }

        public boolean isEligiblePlan() {
            return mEligiblePending == ELIGIBLE_PLAN;
        }

        public boolean isPendingPlan() {
            return mEligiblePending == PENDING_PLAN;
        }

        public void setEligible() {
            mEligiblePending = ELIGIBLE_PLAN;
        }

        public void setPending() {
            mEligiblePending = PENDING_PLAN;
        }
    }
}
