/*
 * Carries one account type and answers questions about it. The nested enum is the shared set of
 * types that other data objects also store, with conversions to and from an integer code, a
 * three-letter metric code and a display name. The field stays null until setAccountType is
 * called; before then the equality checks return false and isAnyPostPaid cannot be used.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

public class AccountTypeData extends DataObject {

    private AccountType mAccountType;

    public AccountTypeData() {
        super(DataObject.DataObjectType.ACCOUNT_TYPE_DATA);
    }

    public void setAccountType(AccountType accountType) {
        mAccountType = accountType;
    }

    public AccountType getAccountType() {
        return mAccountType;
    }

    public boolean isPostPaid() {
    	return (mAccountType == AccountType.POSTPAID);
    }

    public boolean isFlexPay() {
        return (mAccountType == AccountType.FLEXPAY);
    }

    public boolean isPrePaid() {
    	return (mAccountType == AccountType.PREPAID);
    }

    public boolean isBusinessOrGovernment() {
    	return (mAccountType == AccountType.POSTPAID_BUSINESS_GOVERNMENT);
    }

    /**
     * Delegates to the enum through the field, so mAccountType must already be set; unlike the ==
     * checks above, a null here raises NullPointerException.
     */
    public boolean isAnyPostPaid() {
        // Postpaid or Business/Government
        return mAccountType.isAnyPostPaid();
    }

    public enum AccountType {
    	UNKNOWN,
    	PREPAID,
    	POSTPAID,
        FLEXPAY,
    	POSTPAID_BUSINESS_GOVERNMENT;

    	/**
    	 * Codes 1 to 4 follow declaration order, and UNKNOWN matches no case so it keeps 0.
    	 * fromInt is the inverse: fromInt(3) gives FLEXPAY, and any value outside 1..4, such as 0
    	 * or 7, gives UNKNOWN. A round trip through toInt and fromInt therefore returns the same
    	 * constant for every type.
    	 */
    	public int toInt() {
    		int i = 0;

    		switch (this) {
                case PREPAID:
                    i = 1;
                    break;
                case POSTPAID:
                    i = 2;
                    break;
                case FLEXPAY:
                    i = 3;
                    break;
                case POSTPAID_BUSINESS_GOVERNMENT:
                    i = 4;
                    break;
            }

            return i;
    	}

    	public static AccountType fromInt(int i) {
    		AccountType val = UNKNOWN;

    		switch (i) {
                case 1:
                    val = PREPAID;
                    break;
                case 2:
                    val = POSTPAID;
                    break;
                case 3:
                    val = FLEXPAY;
                    break;
                case 4:
                    val = POSTPAID_BUSINESS_GOVERNMENT;
                    break;
            }

            return val;
    	}
    	
    	/**
    	 * Every constant has its own case, so "ERR" is only the starting value and is never
    	 * returned.
    	 */
    	public String getMetricCode() {
    		String val = "ERR";

    		switch (this) {
                case PREPAID:
                    val = "PRE";
                    break;
                case POSTPAID:
                    val = "POS";
                    break;
                case FLEXPAY:
                    val = "FLX";
                    break;
                case POSTPAID_BUSINESS_GOVERNMENT:
                    val = "BGV";
                    break;
                case UNKNOWN:
                    val = "UNK";
                    break;
            }

            return val;
    	}

    	/**
    	 * Only three constants are named here: POSTPAID_BUSINESS_GOVERNMENT and UNKNOWN both reach
    	 * the default and yield "ERROR".
    	 */
    	public String getStringName() {
    		String name;

    		switch (this) {
                case PREPAID:
                    name = "PREPAID";
                    break;
                case POSTPAID:
                    name = "POSTPAID";
                    break;
                case FLEXPAY:
                    name = "FLEXPAY";
                    break;
                default:
                    name = "ERROR";
                    break;
            }

    		return name;
    	}

        /**
         * True for exactly two constants, POSTPAID and POSTPAID_BUSINESS_GOVERNMENT; FLEXPAY is
         * not included.
         */
        public boolean isAnyPostPaid() {
            return (this == POSTPAID || this == POSTPAID_BUSINESS_GOVERNMENT);
        }
    }

}
