/*
 * Holds one card lookup request, built from a JSON parameter string, plus the lookup results
 * filled in afterwards. The constructor parses the string once and fixes the account number,
 * amount and payment id. The raw string is kept so it can be returned unchanged. Account type,
 * card type, CVV rules and SSN flag start unset (null, false or 0) and change only through their
 * setters, so the account-type checks all return false until setAccountType is called.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.model.AccountTypeData.AccountType;

import org.json.JSONException;
import org.json.JSONObject;

public class VestaCreditCardLookupData extends DataObject {

    private final String mInputParameters;
    private final String mAccountNumber;
    private final String mAmount;
    private final String mPaymentId;

    private AccountType mAccountType;
    private String mCreditCardType;
    private boolean mCVVRequired;
    /**
     * Stays 0 until setCVVLength is called, so 0 means not yet set rather than a real length.
     */
    private int mCVVLength;
    private boolean mSSNRequired;

    /**
     * Throws JSONException if the string is not valid JSON or lacks "number" or "amount", since
     * getString requires the key. A missing "paymentId" gives an empty string from optString
     * instead of failing.
     */
    public VestaCreditCardLookupData(String inputParameters) throws JSONException {
        super(DataObjectType.VESTA_CC_LOOKUP_DATA);
        mInputParameters = inputParameters;

        JSONObject inputJsonObj = new JSONObject(inputParameters);
        mAccountNumber = inputJsonObj.getString("number");
        mAmount = inputJsonObj.getString("amount");
        mPaymentId = inputJsonObj.optString("paymentId");
    }

    public void setAccountType(AccountType accountType) {
        mAccountType = accountType;
    }

    public AccountType getAccountType() {
        return mAccountType;
    }

    /**
     * Enum identity comparison, so a null account type gives false here and in the three checks
     * below.
     */
    public boolean isPostPaid() {
        return mAccountType == AccountType.POSTPAID;
    }

    public boolean isFlexpay() {
        return mAccountType == AccountType.FLEXPAY;
    }

    public boolean isBusinessOrGovernment() {
        return mAccountType == AccountType.POSTPAID_BUSINESS_GOVERNMENT;
    }

    public boolean isPrePaid() {
        return mAccountType == AccountType.PREPAID;
    }

    public String getAccountNumber() {
        return mAccountNumber;
    }

    public String getAmount() {
        return mAmount;
    }

    public String getPaymentId() {
        return mPaymentId;
    }

    public String getInputParameters() {
        return mInputParameters;
    }

    public void setCreditCardType(String creditCardType) {
        mCreditCardType = creditCardType;
    }

    public String getCreditCardType() {
        return mCreditCardType;
    }

    public void setCVVRequired(boolean cvvRequired) {
        mCVVRequired = cvvRequired;
    }

    public boolean isCVVRequired() {
        return mCVVRequired;
    }

    public void setCVVLength(int cvvLength) {
        mCVVLength = cvvLength;
    }

    public int getCVVLength() {
        return mCVVLength;
    }

    public void setSSNRequired(boolean ssnRequired) {
        mSSNRequired = ssnRequired;
    }

    public boolean isSSNRequired() {
        return mSSNRequired;
    }
}
