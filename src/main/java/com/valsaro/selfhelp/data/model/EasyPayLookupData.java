/*
 * Holds one easy-pay lookup for a billing account number. The request body is a one-key JSON
 * object {"BAN": value}, built once in the constructor and kept as a string for
 * getInputParameters. The lookup result (account number, payment type, card type) and the account
 * type are filled in later through setters. getPaymentTypeDisplayName turns the payment type code
 * into a label for display.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data object to store easy pay data
 */
public class EasyPayLookupData extends DataObject {
    private final String mInputParameters;
    private final String mBAN;
    private AccountTypeData.AccountType mAccountType;

    private String mAccountNumber;
    private String mPaymentType;
    private String mCreditCardType;

    /**
     * Both the BAN and the serialized request are final, so the request string always matches the
     * BAN this object was created with.
     */
    public EasyPayLookupData(String aBAN) throws JSONException {
        super(DataObjectType.EASYPAY_LOOKUP_DATA);

        JSONObject lJsonObject = new JSONObject();
        lJsonObject.put("BAN", aBAN);
        mInputParameters = lJsonObject.toString();
        mBAN = aBAN;
    }

    public void setAccountType(AccountTypeData.AccountType aAccountType) {
        mAccountType = aAccountType;
    }

    public AccountTypeData.AccountType getAccountType() {
        return mAccountType;
    }

    /**
     * Each account-type check compares against a single enum constant. All four return false while
     * the account type has not been set, because it is still null.
     */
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

    public String getBAN() {
        return mBAN;
    }

    public String getInputParameters() {
        return mInputParameters;
    }

    public void setPaymentType(String aPaymentType) {
        mPaymentType = aPaymentType;
    }

    public String getPaymentType() {
        return mPaymentType;
    }

    /**
     * Checks run in order, and codes are matched without regard to case. "ecp" gives the
     * bank-account string, "CC" the credit-card string and "ATM" the debit-card string. A value
     * that Utils.isBlank accepts gives "". Any other code, such as "XYZ", is returned unchanged as
     * its own label.
     */
    public String getPaymentTypeDisplayName() {
        String pymtTypeDisplyNm = "";
        if ("ECP".equalsIgnoreCase(mPaymentType)) {
            pymtTypeDisplyNm = MyAccountApplication.getResString(R.string.bank_account);
        } else if ("CC".equalsIgnoreCase(mPaymentType)) {
            pymtTypeDisplyNm = MyAccountApplication.getResString(R.string.credit_card);
        } else if ("ATM".equalsIgnoreCase(mPaymentType)) {
            pymtTypeDisplyNm = MyAccountApplication.getResString(R.string.debit_card);
        } else if (Utils.isBlank(mPaymentType)) {
            pymtTypeDisplyNm = "";
        } else {
            pymtTypeDisplyNm = mPaymentType;
        }

        return pymtTypeDisplyNm;
    }

    public void setCreditCardType(String aCreditCardType) {
        mCreditCardType = aCreditCardType;
    }

    public String getCreditCardType() {
        return mCreditCardType;
    }

    public String getAccountNumber() {
        return mAccountNumber;
    }

    public void setAccountNumber(String aAccountNumber) {
        this.mAccountNumber = aAccountNumber;
    }
}
