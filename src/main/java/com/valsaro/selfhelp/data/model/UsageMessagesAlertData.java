/*
 * Decides whether a postpaid account's text-message usage warrants an alert, and records when one
 * was sent. After the setters fill in usage, allowance and plan facts, resolve checks the global
 * preference, then eligibility, then full and 75% usage; when ineligible it also switches the
 * stored preference off, so later calls return ALERT_DISABLED. Whether an alert already fired is
 * delegated to UsageUtils, which receives the stored alert date and the next bill cycle start
 * date. The two set*AlertDate methods store the current time for those checks.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.alert.AlertConstants;
import com.valsaro.selfhelp.alert.UsageUtils;
import com.valsaro.selfhelp.data.DataObject;

import java.util.Calendar;
import java.util.Date;

public class UsageMessagesAlertData extends DataObject {

    public static final int ALERT_DISABLED                        = 100;
    public static final int ALERT_NOT_SUPPORTED                   = 110;
    public static final int ALERT_EXCEEDED                        = 120;
    public static final int ALERT_ALREADY_TRIGGERED_EXCEEDED      = 130;
    public static final int ALERT_PERCENT_EXCEEDED                = 140;
    public static final int ALERT_ALREADY_TRIGGERED_PERCENT_EXCEEDED = 150;
    public static final int ALERT_NOT_EXCEEDED                    = 160;

    private boolean   unlimitedMessages             = false;
    private boolean   hasMessageBucket              = false;
    private Date      nextBillCycleStartDate        = null;
    private int       messagesUsedInt               = 0;
    private int       totalMessagesInt              = 0;
    /**
     * No default, so until setAccountType is called every account-type check is false and resolve
     * reports ALERT_NOT_SUPPORTED.
     */
    private AccountTypeData.AccountType mAccountType;

    public UsageMessagesAlertData() {
        super(DataObjectType.USAGE_MESSAGES_ALERT_DATA);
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

    public void setMessagesAmountUsedInt( int messages ) {
        this.messagesUsedInt = messages;
    }

    public int getMessagesAmountUsedInt() {
        return this.messagesUsedInt;
    }

    public void setTotalMessagesAmountInt( int messages ) {
        this.totalMessagesInt = messages;
    }

    public int getTotalMessagesAmountInt() {
        return this.totalMessagesInt;
    }

    public void setMessagesUnlimited( boolean isUnlimited ) {
        this.unlimitedMessages = isUnlimited;
    }

    public boolean isMessagesUnlimited() {
        return this.unlimitedMessages;
    }

    public void setHasMessageBucket( boolean msgsAvailable ) {
        this.hasMessageBucket = msgsAvailable;
    }

    public boolean isMessageBucketAvailable() {
        return this.hasMessageBucket;
    }

    public static boolean isAlertEnabled(){
        return MyAccountPersistence.isUsageMessagesAlertEnabled();
    }

    /**
     * Only postpaid and business/government accounts qualify; prepaid, Flexpay and unset types are
     * rejected.
     */
    public boolean isAlertSupported(){
        return (isPostPaid() || isBusinessOrGovernment());
    }

    /**
     * A zero total means no allowance and never counts as exceeded. Example: 200 of 200 used is
     * exceeded.
     */
    private boolean isExceeded(){
        return ((totalMessagesInt>0) && (messagesUsedInt >= totalMessagesInt));
    }

    // True once 75% of the message allowance has been used.
    private boolean isPercentExceeded(){
        // The threshold is 75% rounded down: 100 total gives 75, so 75 used is true and 74 is
        // false; a total of 1 gives 0, which the positive check treats as never crossed.
        int   totalPercentMsg       = (totalMessagesInt * 75) / 100;
        return ((totalPercentMsg>0) && (messagesUsedInt >= totalPercentMsg));
    }

    /**
     * Parses the stored timestamp and lets UsageUtils.hasTriggered weigh it against the next bill
     * cycle start date, which may still be null if its setter was never called.
     */
    private boolean isExceededAlertTriggered(){
        String lastUsageTime = MyAccountPersistence.getLastUsageMessagesExceededAlertDate();
        return UsageUtils.hasTriggered(UsageUtils.convertToDate( lastUsageTime ), getNextBillCycleStartDate() );
    }

    private boolean isPercentExceededAlertTriggered(){
        String lastUsageTime = MyAccountPersistence.getLastUsageMessagesPercentExceededAlertDate();
        return UsageUtils.hasTriggered(UsageUtils.convertToDate( lastUsageTime ), getNextBillCycleStartDate() );
    }

    public int resolve() {
        int alertState = ALERT_NOT_EXCEEDED;
        if ( !isAlertEnabled() ) {
            alertState = ALERT_DISABLED;
        } else if (!isAlertSupported() || isMessagesUnlimited() || !isMessageBucketAvailable()) {
            MyAccountPersistence.setUsageMessagesAlertEnabled(false);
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
     * Stores the time of the call, unlike the data alerts, which store an expiration date;
     * isExceededAlertTriggered reads this value back.
     */
    public void setExceededAlertDate(){
        Calendar key = Calendar.getInstance();
        Date date = key.getTime();
        String lastAlertDate  = AlertConstants.ALERT_SIMPLEDATEFORMAT.format(date);
        MyAccountPersistence.setLastUsageMessagesExceededAlertDate(lastAlertDate);
    }

    /**
     * Same as setExceededAlertDate, for the key read by isPercentExceededAlertTriggered.
     */
    public void setPercentExceededAlertDate(){
        Calendar key = Calendar.getInstance();
        Date date = key.getTime();
        String lastAlertDate  = AlertConstants.ALERT_SIMPLEDATEFORMAT.format(date);
        MyAccountPersistence.setLastUsageMessagesPercentExceededAlertDate(lastAlertDate);
    }
}
