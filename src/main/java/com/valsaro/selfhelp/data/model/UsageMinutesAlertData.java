/*
 * Decides whether a postpaid account's voice-minute usage warrants an alert, and records when one
 * was sent. After the setters fill in minutes used, the allowance and the next bill cycle start,
 * resolve checks the global preference, then eligibility, then full and 75% usage; an ineligible
 * or unlimited plan also switches the stored preference off, so later calls stop at
 * ALERT_DISABLED. UsageUtils decides whether an alert already fired, from the stored alert date
 * and the bill cycle date. The set*AlertDate methods store the current time that those checks
 * read.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.alert.AlertConstants;
import com.valsaro.selfhelp.alert.UsageUtils;
import com.valsaro.selfhelp.data.DataObject;

import java.util.Calendar;
import java.util.Date;

public class UsageMinutesAlertData extends DataObject {

    public static final int ALERT_DISABLED                        = 100;
    public static final int ALERT_NOT_SUPPORTED                   = 110;
    public static final int ALERT_EXCEEDED                        = 120;
    public static final int ALERT_ALREADY_TRIGGERED_EXCEEDED      = 130;
    public static final int ALERT_PERCENT_EXCEEDED                = 140;
    public static final int ALERT_ALREADY_TRIGGERED_PERCENT_EXCEEDED = 150;
    public static final int ALERT_NOT_EXCEEDED                    = 160;

    private boolean   unlimitedMinutes              = false;
    private Date      nextBillCycleStartDate        = null;
    private int       minutesUsedInt                = 0;
    private int       totalMinutesInt               = 0;
    /**
     * Left null until setAccountType is called, which makes every account-type check false and the
     * alert unsupported.
     */
    private AccountTypeData.AccountType mAccountType;

    public UsageMinutesAlertData() {
        super(DataObjectType.USAGE_MINUTES_ALERT_DATA);
    }

    public AccountTypeData.AccountType getAccountType() {
        return mAccountType;
    }

    public void setAccountType(AccountTypeData.AccountType accountType) {
        this.mAccountType = accountType;
    }

    public boolean isPostPaid() {
        return mAccountType ==  AccountTypeData.AccountType.POSTPAID;
    }

    public boolean isFlexpay() {
        return mAccountType ==  AccountTypeData.AccountType.FLEXPAY;
    }

    public boolean isBusinessOrGovernment() {
        return mAccountType ==  AccountTypeData.AccountType.POSTPAID_BUSINESS_GOVERNMENT;
    }
    
    public boolean isPrePaid() {
        return mAccountType ==  AccountTypeData.AccountType.PREPAID;
    }
    
    public void setNextBillCycleStartDate(Date billCycleStartDate) {
        this.nextBillCycleStartDate = billCycleStartDate;
    }

    public Date getNextBillCycleStartDate() {
        return this.nextBillCycleStartDate;
    }

    public void setMinutesAmountUsedInt( int minutes ) {
        this.minutesUsedInt = minutes;
    }

    public int getMinutesAmountUsedInt() {
        return this.minutesUsedInt;
    }

    public void setTotalMinutesAmountInt( int minutes ) {
        this.totalMinutesInt = minutes;
    }

    public int getTotalMinutesAmountInt() {
        return this.totalMinutesInt;
    }

    public void setMinutesUnlimited( boolean isUnlimited ) {
        this.unlimitedMinutes = isUnlimited;
    }

    public boolean isMinutesUnlimited() {
        return this.unlimitedMinutes;
    }

    public static boolean isAlertEnabled(){
        return MyAccountPersistence.isUsageMinutesAlertEnabled();
    }

    /**
     * Postpaid and business/government accounts only; there is no allowance check here, since a
     * zero total is handled by the usage checks.
     */
    public boolean isAlertSupported(){
        return (isPostPaid() || isBusinessOrGovernment());
    }

    private boolean isExceeded(){
        return ((totalMinutesInt >0) && (minutesUsedInt >= totalMinutesInt));
    }

    // True once 75% of the minute allowance has been used.
    private boolean isPercentExceeded(){
        // Rounded down: 400 total gives 300, so 300 used is true; totals of 1 give 0, and the
        // positive check then keeps the state from ever tripping.
        int   totalPercentMin       = (totalMinutesInt * 75) / 100;
        return ((totalPercentMin >0) && (minutesUsedInt >= totalPercentMin));
    }

    /**
     * The stored string is parsed by UsageUtils.convertToDate and judged by
     * UsageUtils.hasTriggered against the next bill cycle start date.
     */
    private boolean isExceededAlertTriggered(){
        String lastUsageTime = MyAccountPersistence.getLastUsageMinutesExceededAlertDate();
        return UsageUtils.hasTriggered(UsageUtils.convertToDate(lastUsageTime), getNextBillCycleStartDate());
    }

    private boolean isPercentExceededAlertTriggered(){
        String lastUsageTime = MyAccountPersistence.getLastUsageMinutesPercentExceededAlertDate();
        return UsageUtils.hasTriggered(UsageUtils.convertToDate(lastUsageTime), getNextBillCycleStartDate());
    }

    public int resolve() {
        int alertState = ALERT_NOT_EXCEEDED;
        if ( !isAlertEnabled() ) {
            alertState = ALERT_DISABLED;
        } else if (!isAlertSupported() || isMinutesUnlimited()) {
            MyAccountPersistence.setUsageMinutesAlertEnabled(false);
            alertState = ALERT_NOT_SUPPORTED;
        } else if ( isExceeded() ){
            if (!isExceededAlertTriggered()) {
                alertState = ALERT_EXCEEDED;
            } else {
                alertState = ALERT_ALREADY_TRIGGERED_EXCEEDED;
            }
        } else if (isPercentExceeded()) {
            if (!isPercentExceededAlertTriggered()) {
                alertState = ALERT_PERCENT_EXCEEDED;
            } else {
                alertState = ALERT_ALREADY_TRIGGERED_PERCENT_EXCEEDED;
            }
        }
        return alertState;
    }

    /**
     * Records the time of the call in the alert format under the exceeded key read by
     * isExceededAlertTriggered.
     */
    public void setExceededAlertDate(){
        Calendar key = Calendar.getInstance();
        Date date = key.getTime();
        String lastAlertDate  = AlertConstants.ALERT_SIMPLEDATEFORMAT.format(date);
        MyAccountPersistence.setLastUsageMinutesExceededAlertDate(lastAlertDate);
    }

    /**
     * Same as setExceededAlertDate, for the percent key.
     */
    public void setPercentExceededAlertDate(){
        Calendar key = Calendar.getInstance();
        Date date = key.getTime();
        String lastAlertDate  = AlertConstants.ALERT_SIMPLEDATEFORMAT.format(date);
        MyAccountPersistence.setLastUsageMinutesPercentExceededAlertDate(lastAlertDate);
    }
}
