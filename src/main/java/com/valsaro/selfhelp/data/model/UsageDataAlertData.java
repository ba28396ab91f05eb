/*
 * Decides which data-usage alert, if any, applies to one account snapshot, and records when an
 * alert has been shown. Callers fill the fields through the setters, then call resolve, which
 * checks the global preference, then whether the plan qualifies, then walks the conditions in a
 * fixed priority: exhausted, under 20% left, session expiring, throttled, near throttle. Each
 * condition gives either its fresh state or its already-triggered state, depending on whether
 * MyAccountPersistence holds a stored string equal to the current expiration date formatted with
 * AlertConstants.ALERT_SIMPLEDATEFORMAT. The set*AlertDate methods write that string, so once one
 * is called, resolve reports the already-triggered state until the expiration date changes.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.alert.AlertConstants;
import com.valsaro.selfhelp.data.DataObject;

import java.util.Calendar;
import java.util.Date;

public class UsageDataAlertData extends DataObject {

    /**
     * Alert states returned by resolve; ALERT_NONE is the result when the alert is enabled and
     * supported but no condition holds. Each ALREADY_ state means the condition holds but its
     * alert was already recorded for the current expiration date.
     */
    public static final int ALERT_NONE                            = 200;
    public static final int ALERT_DISABLED                        = 100;
    public static final int ALERT_NOT_SUPPORTED                   = 110;
    public static final int ALERT_EXCEEDED                        = 120;
    public static final int ALERT_ALREADY_TRIGGERED_EXCEEDED      = 130;
    public static final int ALERT_PERCENT_EXCEEDED                = 140;
    public static final int ALERT_ALREADY_TRIGGERED_PERCENT_EXCEEDED = 150;
    public static final int ALERT_EXPIRING                        = 160;
    public static final int ALERT_ALREADY_TRIGGERED_EXPIRING      = 170;
    public static final int ALERT_NEAR_THROTTLE_LIMIT             = 180;
    public static final int ALERT_ALREADY_NEAR_THROTTLE_LIMIT     = 181;
    public static final int ALERT_THROTTLED                       = 190;
    public static final int ALERT_ALREADY_THROTTLED               = 191;

    /**
     * Starts as UNKNOWN, for which every account-type check is false, so resolve yields
     * ALERT_NOT_SUPPORTED until a type is set.
     */
    private AccountTypeData.AccountType  mAccountType            = AccountTypeData.AccountType.UNKNOWN;
    private String       mPlanName               = "";
    /**
     * Included and remaining amounts are compared directly in isExceeded and isPercentExceeded, so
     * both must be in the same unit; remaining at or below zero counts as exhausted.
     */
    private long         mIncludedData           = 0;
    private long         mRemainingData          = 0;
    /**
     * Epoch milliseconds. The expiration date also keys every already-triggered check, so a new
     * expiration value resets all five alerts.
     */
    private long         mDataEffectiveDate      = 0;
    private long         mDataExpirationDate     = 0;
    private boolean      mUnlimitedData          = false;
    private boolean      mNearThrottleLimit      = false;
    private boolean      mThrottled              = false;
    private long         mThrottleLimit          = 0;
    private String       mDataUnits              = "";
    /**
     * isDayPass is false unless this is set, and isExpiring also requires a prepaid account;
     * prepaid session plans use separate persisted keys for the exceeded and percent alerts.
     */
    private boolean      mSessionDataPlan        = false;
    private boolean      mMeteredPlan            = false;

    public UsageDataAlertData() {
        super(DataObjectType.USAGE_DATA_ALERT_DATA);
    }

    public AccountTypeData.AccountType getAccountType() {
        return mAccountType;
    }

    public void setAccountType(AccountTypeData.AccountType accountType) {
        mAccountType = accountType;
    }

    public boolean isPrePaid() {
        return mAccountType ==  AccountTypeData.AccountType.PREPAID;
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

    public String getPlanName() {
        return mPlanName;
    }

    public void setPlanName(String plan) {
        this.mPlanName = plan;
    }

    public long getIncludedData() {
        return mIncludedData;
    }

    public void setIncludedData(long includedData) {
        this.mIncludedData = includedData;
    }

    public long getRemainingData() {
        return mRemainingData;
    }

    public void setRemainingData(long remainingData) {
        this.mRemainingData = remainingData;
    }

    public long getDataEffectiveDate() { return mDataEffectiveDate; }

    public void setDataEffectiveDate(long effectiveDate) { this.mDataEffectiveDate = effectiveDate; }

    public long getDataExpirationDate() { return mDataExpirationDate; }

    public void setDataExpirationDate(long expirationDate){ this.mDataExpirationDate = expirationDate; }

    public boolean isUnlimitedData() {
        return mUnlimitedData;
    }

    public void setUnlimitedData(boolean unlimitedData) {
        this.mUnlimitedData = unlimitedData;
    }

    public boolean isNearThrottleLimit() { return mNearThrottleLimit; }

    public void setNearThrottleLimit(boolean nearThrottleLimit) {
        this.mNearThrottleLimit = nearThrottleLimit;
    }

    public boolean isThrottled() { return mThrottled; }

    public void setThrottled(boolean throttled) {
        this.mThrottled = throttled;
    }

    public long getThrottleLimit() {
        return mThrottleLimit;
    }

    public void setThrottleLimit(long throttleLimit) {
        this.mThrottleLimit = throttleLimit;
    }

    public String getDataUnits() {
        return mDataUnits;
    }

    public void setDataUnits(String dataUnits) {
        mDataUnits = dataUnits;
    }

    public boolean isSessionDataPlan() { return mSessionDataPlan; }

    public void setSessionDataPlan(boolean sessionDataPlan) { this.mSessionDataPlan = sessionDataPlan; }

    public boolean isMeteredPlan() { return mMeteredPlan; }

    public void setMeteredPlan(boolean meteredPlan) { this.mMeteredPlan = meteredPlan; }

    /**
     * Global user preference read from MyAccountPersistence; static because it depends on no field
     * of this object.
     */
    public static boolean isAlertEnabled(){
        return MyAccountPersistence.isDataUsageAlertEnabled();
    }

    /**
     * Prepaid plans qualify only with a positive allowance that is neither unlimited nor a day
     * pass; postpaid plans qualify when unlimited or with a positive allowance. Flexpay,
     * business/government and unknown accounts stay unsupported. Example: prepaid, 500 included, a
     * session plan lasting 24 hours is a day pass, so unsupported.
     */
    private boolean isAlertSupported() {
        boolean isSupported = false;

        if (isPrePaid()) {
            isSupported = ((mIncludedData > 0) && !mUnlimitedData && !isDayPass());
        } else if (isPostPaid()) {
            if (mUnlimitedData) {
                isSupported = true;
            } else if (mIncludedData > 0) {
                isSupported = true;
            }
        }
        return isSupported;
    }

    /**
     * Unlimited postpaid plans and other account types fall to false, so exhaustion is tracked
     * only for metered allowances; unlimited postpaid plans reach the throttle checks instead.
     */
    private boolean isExceeded() {
        boolean isExceeded = true;

        if (isPrePaid()) {
            isExceeded = (mRemainingData <= 0);
        } else if (isPostPaid() && !mUnlimitedData) {
            isExceeded = (mRemainingData <= 0);
        } else {
            isExceeded = false;
        }

        return isExceeded;
    }

    // True once less than 20% of the included data remains.
    private boolean isPercentExceeded() {
        boolean isExceeded = true;
        long    threshold;

        // Integer math rounds the threshold down: 1000 included gives 200, so 199 remaining is
        // true and 200 is false; with fewer than 5 included the threshold is 0 and only negative
        // remaining trips it.
        if (isPrePaid()) {
            threshold = (mIncludedData * 20) / 100;
            isExceeded = (threshold > mRemainingData);
        } else if (isPostPaid() && !mUnlimitedData) {
            threshold = (mIncludedData * 20) / 100;
            isExceeded = (threshold > mRemainingData);
        } else {
            isExceeded = false;
        }

        return isExceeded;
    }

    private boolean isExpiring() {
        boolean isExpiring = false;

        // The window runs from one calendar day before expiration to expiration, both bounds
        // exclusive. Calendar.add on DAY_OF_YEAR keeps the wall-clock time, so across a
        // daylight-saving change the window can be 23 or 25 hours. Example: expiring at 18:00,
        // true from just after 18:00 the day before until just before 18:00.
        if(isPrePaid() && mSessionDataPlan) {
            Calendar now = Calendar.getInstance();
            Calendar expirationDate = Calendar.getInstance();
            expirationDate.setTimeInMillis(mDataExpirationDate);

            Calendar expDateMinus24Hours = Calendar.getInstance();
            expDateMinus24Hours.setTimeInMillis(mDataExpirationDate);
            expDateMinus24Hours.add(Calendar.DAY_OF_YEAR, -1);

            if (now.after(expDateMinus24Hours) && now.before(expirationDate)) {
                isExpiring  = true;
            }
        }

        return isExpiring;
    }

    /**
     * The throttle flags matter only for unlimited postpaid plans; for any other plan both
     * throttle checks are false even when the flags are set.
     */
    private boolean isNearThrottledAlert(){
        boolean isNearThrottledValid = false;
        if(isPostPaid() && mUnlimitedData){
            isNearThrottledValid = mNearThrottleLimit;
        }
        return isNearThrottledValid;
    }

    private boolean isThrottledAlert(){
        boolean isThrottledValid = false;
        if(isPostPaid() && mUnlimitedData){
            isThrottledValid = mThrottled;
        }
        return isThrottledValid;
    }

    /**
     * Already triggered means the stored string equals the current expiration date in the alert
     * format, so the alert fires once per expiration date; a null stored value means it never
     * fired. Prepaid session plans read their own key, keeping their state apart from the regular
     * allowance.
     */
    private boolean isExceededAlertTriggered() {
        boolean    alertTriggered   = false;
        String     lastAlertDate    = null;

        if (isPrePaid() && mSessionDataPlan) {
            lastAlertDate = MyAccountPersistence.getLastUsageDataExceededSessionAlertDate();
        } else {
            lastAlertDate = MyAccountPersistence.getLastUsageDataExceededAlertDate();
        }

        if (null != lastAlertDate) {
            // Here the raw milliseconds are formatted, while setExceededAlertDate formats the same
            // instant as a Date; both must render identical text for the compareTo check to match.
            String dataExpirationDateString = AlertConstants.ALERT_SIMPLEDATEFORMAT.format(mDataExpirationDate);
            alertTriggered = (0 == lastAlertDate.compareTo(dataExpirationDateString));
        }

        return alertTriggered;
    }

    /**
     * Same rule as isExceededAlertTriggered, with its own session and regular keys for the percent
     * alert.
     */
    private boolean isPercentExceededAlertTriggered() {
        boolean    alertTriggered   = false;
        String     lastAlertDate    = null;

        if (isPrePaid() && mSessionDataPlan) {
            lastAlertDate = MyAccountPersistence.getLastUsageDataPercentExceededSessionAlertDate();
        } else {
            lastAlertDate = MyAccountPersistence.getLastUsageDataPercentExceededAlertDate();
        }

        if (null != lastAlertDate) {
            String dataExpirationDateString = AlertConstants.ALERT_SIMPLEDATEFORMAT.format(mDataExpirationDate);
            alertTriggered = (0 == lastAlertDate.compareTo(dataExpirationDateString));
        }

        return alertTriggered;
    }

    /**
     * The expiring, near-throttle and throttled checks each read a single key with no session
     * split; the comparison against the formatted expiration date is the same.
     */
    private boolean isExpiringAlertTriggered() {
        boolean    alertTriggered   = false;
        String     lastAlertDate    = MyAccountPersistence.getLastUsageDataExpiringAlertDate();

        if ( lastAlertDate != null ) {
            String dataExpirationDateString = AlertConstants.ALERT_SIMPLEDATEFORMAT.format(mDataExpirationDate);
            alertTriggered = (0 == lastAlertDate.compareTo(dataExpirationDateString));
        }

        return alertTriggered;
    }

    private boolean isNearThrottleLimitAlertTriggered() {
        boolean    alertTriggered   = false;
        String     lastAlertDate    = MyAccountPersistence.getLastUsageDataNearThrottleLimitAlertDate();

        if ( lastAlertDate != null ) {
            String dataExpirationDateString = AlertConstants.ALERT_SIMPLEDATEFORMAT.format(mDataExpirationDate);
            alertTriggered = (0 == lastAlertDate.compareTo(dataExpirationDateString));
        }

        return alertTriggered;
    }

    private boolean isThrottledAlertTriggered() {
        boolean    alertTriggered   = false;
        String     lastAlertDate    = MyAccountPersistence.getLastUsageDataThrottledAlertDate();

        if ( lastAlertDate != null ) {
            String dataExpirationDateString = AlertConstants.ALERT_SIMPLEDATEFORMAT.format(mDataExpirationDate);
            alertTriggered = (0 == lastAlertDate.compareTo(dataExpirationDateString));
        }

        return alertTriggered;
    }

    // A session plan counts as a day pass when it lasts no more than 25 hours.
    private boolean isDayPass() {
        boolean dayPass = false;
        // thresholdDate is expiration minus 25 hours, and the plan is a day pass when the
        // effective date is strictly after it. Example: effective 08:00, expiring 08:00 next day,
        // threshold 07:00 the first day, so true; a 48-hour pass puts the threshold 23 hours after
        // the start, so false.
        if ( mSessionDataPlan ) {
            Calendar beginDate = Calendar.getInstance();
            beginDate.setTimeInMillis(mDataEffectiveDate);

            Calendar thresholdDate = Calendar.getInstance();
            thresholdDate.setTimeInMillis(mDataExpirationDate);
            thresholdDate.add(Calendar.HOUR_OF_DAY, -25);

            dayPass = beginDate.after(thresholdDate);
        }

        return dayPass;
    }

    /**
     * The order sets priority: exhaustion hides the 20% warning, which hides expiring, and
     * throttled hides near-throttle. Example: prepaid, 1000 included, 0 remaining, no exceeded
     * date stored gives ALERT_EXCEEDED even if the session is also expiring. Only reads persisted
     * state; recording an alert is left to the set*AlertDate methods.
     */
    public int resolve() {
        int alertState = ALERT_NONE;
        if (!isAlertEnabled()) {
            alertState = ALERT_DISABLED;
        } else if (!isAlertSupported()) {
            alertState = ALERT_NOT_SUPPORTED;
        } else if (isExceeded()) {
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
        } else if (isExpiring()) {
            if (!isExpiringAlertTriggered()) {
                alertState = ALERT_EXPIRING;
            } else {
                alertState = ALERT_ALREADY_TRIGGERED_EXPIRING;
            }
        } else if (isThrottledAlert()) {
            if (!isThrottledAlertTriggered()) {
                alertState = ALERT_THROTTLED;
            } else {
                alertState = ALERT_ALREADY_THROTTLED;
            }
        } else if (isNearThrottledAlert()) {
            if (!isNearThrottleLimitAlertTriggered()) {
                alertState = ALERT_NEAR_THROTTLE_LIMIT;
            } else {
                alertState = ALERT_ALREADY_NEAR_THROTTLE_LIMIT;
            }
        }
        return alertState;
    }

    /**
     * Stores the current expiration date, not the time of the call, so isExceededAlertTriggered
     * stays true until mDataExpirationDate changes; it uses the same prepaid-session condition as
     * that check, so each branch writes the key it reads.
     */
    public void setExceededAlertDate(){
        Calendar key = Calendar.getInstance();
        key.setTimeInMillis( mDataExpirationDate );
        Date date = key.getTime();
        String lastAlertDate  = AlertConstants.ALERT_SIMPLEDATEFORMAT.format(date);

        if (isPrePaid() && mSessionDataPlan) {
            MyAccountPersistence.setLastUsageDataExceededSessionAlertDate(lastAlertDate);
        } else {
            MyAccountPersistence.setLastUsageDataExceededAlertDate(lastAlertDate);
        }
    }

    /**
     * Mirror of setExceededAlertDate for the keys read by isPercentExceededAlertTriggered.
     */
    public void setPercentExceededAlertDate(){
        Calendar key = Calendar.getInstance();
        key.setTimeInMillis( mDataExpirationDate );
        Date date = key.getTime();
        String lastAlertDate  = AlertConstants.ALERT_SIMPLEDATEFORMAT.format(date);

        if (isPrePaid() && mSessionDataPlan) {
            MyAccountPersistence.setLastUsageDataPercentExceededSessionAlertDate(lastAlertDate);
        } else {
            MyAccountPersistence.setLastUsageDataPercentExceededAlertDate(lastAlertDate);
        }
    }

    /**
     * Writes the single expiring key; the Calendar round-trip yields a Date for the same instant
     * as mDataExpirationDate.
     */
    public void setExpiringAlertDate(){
        Calendar key = Calendar.getInstance();
        key.setTimeInMillis( mDataExpirationDate );
        Date date = key.getTime();
        String lastAlertDate  = AlertConstants.ALERT_SIMPLEDATEFORMAT.format(date);

        MyAccountPersistence.setLastUsageDataExpiringAlertDate(lastAlertDate);
    }

    public void setThrottledAlertDate(){
        Calendar key = Calendar.getInstance();
        key.setTimeInMillis( mDataExpirationDate );
        Date date = key.getTime();
        String lastAlertDate  = AlertConstants.ALERT_SIMPLEDATEFORMAT.format(date);

        MyAccountPersistence.setLastUsageDataThrottledAlertDate(lastAlertDate);
    }

    public void setNearThrottleLimitAlertDate(){
        Calendar key = Calendar.getInstance();
        key.setTimeInMillis( mDataExpirationDate );
        Date date = key.getTime();
        String lastAlertDate  = AlertConstants.ALERT_SIMPLEDATEFORMAT.format(date);

        MyAccountPersistence.setLastUsageDataNearThrottleLimitAlertDate(lastAlertDate);
    }
}
