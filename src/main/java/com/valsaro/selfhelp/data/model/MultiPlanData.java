/*
 * Collects plan information for one MSISDN as a DataObject tagged MULTI_PLAN_DATA. It holds an
 * account type, service items with dollar-formatted prices, free-form name/value buckets, and two
 * separate discount lists at account and line level. Callers construct it with the MSISDN, then
 * append items through the add methods; each list keeps insertion order, and the getters return
 * the live lists. Each is... check compares the account type against a single enum value, so at
 * most one is true, and all are false while the type is unset.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.utils.StringPair;
import com.valsaro.selfhelp.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class MultiPlanData extends DataObject {

    /**
     * Null until setAccountType is called, and the type checks below all return false until then.
     */
    private AccountTypeData.AccountType mAccountType;
    private final String mMsisdn;
    /**
     * Service items as name/price pairs whose price has already been turned into text by
     * Utils.convertFloatToDollar.
     */
    private final ArrayList<StringPair> mSocItems = new ArrayList<>();
    private final ArrayList<StringPair> mPlanBuckets = new ArrayList<>();
    private final ArrayList<Discount> mAccountLevelDiscounts = new ArrayList<>();
    private final ArrayList<Discount> mLineLevelDiscounts = new ArrayList<>();
    private String mPlansServicesName;
    private String mPlansPricePlan;

    public MultiPlanData(String msisdn) {
        super(DataObjectType.MULTI_PLAN_DATA);
        mMsisdn = msisdn;
    }

    public void setAccountType(AccountTypeData.AccountType accountType) {
        mAccountType = accountType;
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

    public String getMsisdn() {
        return mMsisdn;
    }

    public ArrayList<StringPair> getPlansServicesBucketInfo() {
        return mSocItems;
    }

    /**
     * Converts the float price to display text at insertion, so the numeric value is not kept;
     * callers reading the list get only the formatted string.
     */
    public void addPlansServicesBucketInfo(String socName, float socPrice) {
        StringPair item = new StringPair(socName, Utils.convertFloatToDollar(socPrice));
        mSocItems.add(item);

    }

    public void setPlansServicesName(String plansServicesName) {
        mPlansServicesName = plansServicesName;
    }

    public String getPlansServicesName() {
        return mPlansServicesName;
    }

    public void setPlansPricePlan(String plansPricePlan) {
        mPlansPricePlan = plansPricePlan;
    }

    public String getPlansPricePlan() {
        return mPlansPricePlan;
    }

    /**
     * Stores name and value exactly as given, without the price formatting that
     * addPlansServicesBucketInfo applies.
     */
    public void addBucket(String name, String value) {
        mPlanBuckets.add(new StringPair(name, value));
    }

    public ArrayList<StringPair> getBuckets() {
        return mPlanBuckets;
    }

    public ArrayList<Discount> getAccountLevelDiscounts() {
        return mAccountLevelDiscounts;
    }

    public ArrayList<Discount> getLineLevelDiscounts() {
        return mLineLevelDiscounts;
    }

    /**
     * Account-level and line-level discounts are built the same way; they differ only in which
     * list they are added to.
     */
    public void addAccountLevelDiscount(String description, String discountType, float amount, Calendar dateEffective, Calendar dateExpires) {
        Discount discount = new Discount(description, discountType, amount, dateEffective, dateExpires);
        mAccountLevelDiscounts.add(discount);
    }

    public void addLineLevelDiscount(String description, String discountType, float amount, Calendar dateEffective, Calendar dateExpires) {
        Discount discount = new Discount(description, discountType, amount, dateEffective, dateExpires);
        mLineLevelDiscounts.add(discount);
    }

    /**
     * Immutable discount record; the Calendar objects are stored by reference, so changing them
     * elsewhere changes the dates seen here.
     */
    public static class Discount {
        private final String mDescription;
        private final String mDiscountType;
        private final float mAmount;
        private final Calendar mDateEffective;
        private final Calendar mDateExpires;


        public Discount(String description, String discountType, float amount, Calendar dateEffective, Calendar dateExpires) {
            mDescription = description;
            // Trimmed so padded codes still match in the type checks below: " % " becomes "%". A
            // null discountType throws NullPointerException here, which aborts the add call.
            mDiscountType = discountType.trim();
            mAmount = amount;
            mDateEffective = dateEffective;
            mDateExpires = dateExpires;
        }

        public String getDescription() {
            return mDescription;
        }

        /**
         * Exact match after trimming; a type that is neither "%" nor "$" makes both checks false.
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
}
