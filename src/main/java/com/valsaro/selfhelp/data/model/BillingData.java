/*
 * Holds a bill summary as a set of independently set fields, most of them strings, plus the
 * account type and the AuthorizationData that apply to it. Nothing comes in through the
 * constructor: strings and references start null, flags start false and the day count starts at 0,
 * so readers must allow for null on anything not yet set. Only setFlexpayRefillBalance changes its
 * input; every other setter stores the value as given, and isStorePaymentEnabled ignores all
 * state.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.utils.Utils;

public class BillingData extends DataObject {

    /**
     * Stored separately from the account type inside mAuthorizationData; nothing here keeps the
     * two in step.
     */
    private AccountTypeData.AccountType mAccountType = null;
    /**
     * The string fields hold text exactly as supplied. No parsing or formatting happens in this
     * class, so amounts and dates are returned in whatever form they arrived.
     */
    private String              mAsOfTime = null;
    private String              mPaymentDueDate = null;
    private String              mCurrentBalance = null;
    private String              mMinutesStartDate = null;
    private String              mLastPaymentReceived = null;
    /**
     * Set separately from mPastDueAmount. The flag can be true while the amount is still null, so
     * readers should check both.
     */
    private boolean             mHasPastDueAmount = false;
    private String              mPastDueAmount = null;
    /**
     * Independent of mCurrentBalance; neither setter updates the other.
     */
    private boolean             mHasBalance = false;
    private AuthorizationData   mAuthorizationData = null;
    private boolean             mVoicePlan = false;
    private boolean             mEasyPay = false;
    /**
     * Supplied by the caller rather than computed from mPaymentDueDate. The default of 0 looks the
     * same as an explicit 0.
     */
    private int                 mDaysUntilPaymentDate = 0;

    private String              mPrepaidRenewalDate = null;
    private boolean             mIsMonthlyPlan = false;

    // Pre-paid flex pay
    private String          mFlexpayRefillBalance = null;
    /**
     * Flexpay fields start null like the rest and are only changed by their setters.
     */
    private String          mFlexpayNextBillCycleEndDate = null;

    public BillingData()
    {
        super(DataObject.DataObjectType.BILL_SUMMARY_DATA);
    }

    public void setAsOfTime(String nowTime) {
        mAsOfTime = nowTime;
    }

    public String getAsOfTime() {
        return mAsOfTime;
    }

    public void setPaymentDueDate(String paymentDueDate) {
        mPaymentDueDate = paymentDueDate;
    }

    public String getPaymentDueDate() {
        return mPaymentDueDate;
    }

    public void setCurrentBalance(String currentBalance) {
        mCurrentBalance = currentBalance;
    }

    public String getCurrentBalance() {
        return mCurrentBalance;
    }


    public void setMinutesStartDate(String minutesStartDate) {
        this.mMinutesStartDate = minutesStartDate;
    }

    public String getMinutesStartDate() {
        return mMinutesStartDate;
    }

    public void setLastPaymentReceived(String lastPaymentReceived) {
        mLastPaymentReceived = lastPaymentReceived;
    }

    public String getLastPaymentReceived() {
        return mLastPaymentReceived;
    }

    public void setFlexpayRefillBalance(String flexpayRefillBalance) {
        // Blank input is stored as "0.00". After any call the getter returns a non-null value, but
        // before the first call it still returns null.
        if (Utils.isBlank(flexpayRefillBalance)) {
            mFlexpayRefillBalance = "0.00";
        } else {
            mFlexpayRefillBalance = flexpayRefillBalance;
        }
    }

    public String getFlexpayRefillBalance() {
        return mFlexpayRefillBalance;
    }

    public void setFlexpayNextBillCycleEndDate(String flexpayNextBillCycleEndDate) {
        mFlexpayNextBillCycleEndDate = flexpayNextBillCycleEndDate;
    }

    public String getFlexpayNextBillCycleEndDate() {
        return mFlexpayNextBillCycleEndDate;
    }

    public void setAccountType(AccountTypeData.AccountType accountType) {
        mAccountType = accountType;
    }

    public AccountTypeData.AccountType getAccountType() {
        return mAccountType;
    }

    public boolean getHasBalance() {
        return mHasBalance;
    }

    public void setHasBalance(boolean hasBalance) {
        mHasBalance = hasBalance;
    }

    public void setHasPastDueAmount(boolean hasPastDueAmount) {
        mHasPastDueAmount = hasPastDueAmount;
    }

    public boolean getHasPastDueAmount()  {
        return mHasPastDueAmount;
    }

    public void setPastDueAmount(String pastDueAmount) {
        mPastDueAmount = pastDueAmount;
    }

    public String getPastDueAmount() {
        return mPastDueAmount;
    }

    public void setAuthorizationData(AuthorizationData authorizationData) {
        mAuthorizationData = authorizationData;
    }

    public AuthorizationData getAuthorizationData() {
        return mAuthorizationData;
    }

    /**
     * Returns true whatever the fields hold. The result is a boxed Boolean, unlike the primitive
     * flags elsewhere.
     */
    public Boolean isStorePaymentEnabled() {
    	return true;
    }

    public boolean hasVoicePlan() {
        return mVoicePlan;
    }

    public void setVoicePlan(boolean voicePlan) {
        this.mVoicePlan = voicePlan;
    }

    public boolean hasEasyPay() {
        return mEasyPay;
    }

    public void setEasyPay(boolean easyPay) {
        this.mEasyPay = easyPay;
    }

    public int getDaysUntilPaymentDate() {
        return mDaysUntilPaymentDate;
    }

    /**
     * Stored as given; a negative count is accepted.
     */
    public void setDaysUntilPaymentDate(int days) {
        mDaysUntilPaymentDate = days;
    }

    public String getPrepaidRenewalDate() {
        return mPrepaidRenewalDate;
    }

    public void setPrepaidRenewalDate(String date) {
        mPrepaidRenewalDate = date;
    }

    /**
     * Independent of mPrepaidRenewalDate; the two are set separately.
     */
    public boolean isMonthlyPlan() {
        return mIsMonthlyPlan;
    }

    public void setIsMonthlyPlan(boolean monthlyPlan) {
        mIsMonthlyPlan = monthlyPlan;
    }

}
