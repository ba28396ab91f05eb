/*
 * Holds the features a postpaid line can add and the ones it already has. The MSISDN and
 * data-upsell flag come from JSON in the constructor. addEligibleFeature groups eligible features
 * into categories by case-insensitive name, creating a category on first sight.
 * sortEligibleFeatures then orders the categories by their sort order. Current features are kept
 * in a separate flat list. Getters return the internal lists themselves, so changes made by
 * callers show up here.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.myaccount.PlansFeatures.postpaid.FeaturePostpaid;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data object to store data about features a post-paid customer is eligible for, or is subscribed to
 */
public class EligibleFeaturesPostpaidData extends DataObject {
    private final String mMSISDN;
    private final boolean mDataUpsell;
    private AccountTypeData.AccountType mAccountType;

    private final ArrayList<FeatureCategory> mCategories = new ArrayList<>();

    private final ArrayList<FeaturePostpaid> mCurrentFeatures = new ArrayList<>();

    public EligibleFeaturesPostpaidData(String aJsonString) throws
            JSONException {
        super(DataObjectType.ELIGIBLE_FEATURES_POSTPAID_DATA);

        JSONObject lJsonObject = new JSONObject(aJsonString);

        // A missing "msisdn" becomes "" and a missing "isDataUpsell" becomes false, so neither
        // field is ever unset after construction.
        mMSISDN = lJsonObject.optString("msisdn", "");
        mDataUpsell = lJsonObject.optBoolean("isDataUpsell", false);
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

    public boolean isDataUpsell() {
        return mDataUpsell;
    }

    public String getMSISDN() {
        return mMSISDN;
    }

    /**
     * The first feature seen for a category fixes that category's sort order. Later calls with the
     * same name in any case reuse the category and ignore their own sort order. For example,
     * ("Data", 2, ...) followed by ("DATA", 5, ...) gives one category with order 2 holding both
     * features.
     */
    public void addEligibleFeature(String aCategoryName, int aCategorySortOrder, String aFeatureId, String aFeatureDesc,
                                   String aMediumDesc, float aRecurringCharge, boolean aDataSoc) {
        FeatureCategory lCategory = findCategory(aCategoryName);

        if (lCategory == null) {
            lCategory = new FeatureCategory(aCategoryName, aCategorySortOrder);
            mCategories.add(lCategory);
        }

        lCategory.addEligibleFeature(aFeatureId, aFeatureDesc, aMediumDesc, aRecurringCharge, aDataSoc);
    }

    /**
     * Only the category order changes; features inside a category keep their insertion order.
     * Collections.sort is stable, so categories with equal sort orders keep the order they were
     * added in. Categories added after this call are appended at the end unsorted.
     */
    public void sortEligibleFeatures() {
        Collections.sort(mCategories);
    }

    public void addCurrentFeature(String aId, String aDesc, float aCost, boolean aDataSoc) {
        FeaturePostpaid lFeature = new FeaturePostpaid(aId, aDesc, aCost, aDataSoc);
        mCurrentFeatures.add(lFeature);
    }

    public ArrayList<FeaturePostpaid> getCurrentFeatures() {
        return mCurrentFeatures;
    }

    public ArrayList<FeatureCategory> getEligibleFeatureCategories() {
        return mCategories;
    }

    /**
     * Linear search for the first case-insensitive name match, or null if none is found. A null
     * name never matches, so every feature added under a null category name gets a new category of
     * its own.
     */
    private FeatureCategory findCategory(String aCategoryName) {
        FeatureCategory lFeatureCategory = null;

        for (FeatureCategory lCategory : mCategories) {
            if (aCategoryName != null && aCategoryName.equalsIgnoreCase(lCategory.getCategoryName())) {
                lFeatureCategory = lCategory;
                break;
            }
        }

        return lFeatureCategory;
    }

    /**
     * A named group of eligible features. Its order among other categories comes from the sort
     * order given when it was created.
     */
    public static class FeatureCategory implements Comparable<FeatureCategory> {
        private final String mCategoryName;
        /**
         * The MAX_VALUE initializer is always overwritten by the only constructor.
         */
        private int mSortOrder = Integer.MAX_VALUE;

        private final ArrayList<FeaturePostpaid> mEligibleFeatures = new ArrayList<>();

        FeatureCategory(String aCategoryName, int aSortOrder) {
            mCategoryName = aCategoryName;
            mSortOrder = aSortOrder;
        }

        public ArrayList<FeaturePostpaid> getEligibleFeatures() {
            return mEligibleFeatures;
        }

        public void addEligibleFeature(String aFeatureId, String aFeatureDesc, String aMediumDesc,
                                       float aRecurringCharge, boolean aDataSoc) {
            FeaturePostpaid lFeature = new FeaturePostpaid(aFeatureId, aFeatureDesc, aMediumDesc, aRecurringCharge,
                    aDataSoc);
            mEligibleFeatures.add(lFeature);
        }

        public String getCategoryName() {
            return mCategoryName;
        }

        @Override
        public int compareTo(FeatureCategory another) {
            // Orders categories by ascending sort order. For example, orders 1 and 3 give -2, so
            // the category with order 1 sorts first.
            return this.mSortOrder - another.mSortOrder;
        }
    }

}
