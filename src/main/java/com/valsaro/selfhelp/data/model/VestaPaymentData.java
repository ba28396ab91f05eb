/*
 * Holds one payment request parsed from a JSON parameter string, plus the outcome of that payment
 * written back through setters. Request fields are final and fixed in the constructor; the raw
 * string is kept for reuse. Outcome fields (confirmation number, date, new balance, new expiration
 * date, success flag, error message, response code, more-info number) stay null or false until a
 * caller sets them. Account type is also set after construction and drives the four is* checks.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.model.AccountTypeData.AccountType;

import org.json.JSONException;
import org.json.JSONObject;

public class VestaPaymentData extends DataObject {

    private final String mInputParameters;

    private final String mPaymentMethodId;
    private final String mVestaAccountNumber;
    private final String mAccountNumber;
    private final String mCreditCardType;
    private final String mSSN;
    private final String mExpirationDate;
    private final String mCVV;
    private final String mZipCode;
    private final String mPrice;
    private final String mPricePointId;
    private final String mTaxId;
    private final String mTaxAmount;
    private final String mBankPhoneNumber;

    /**
     * Null until setAccountType is called; the is* checks below compare by identity and return
     * false while it is null.
     */
    private AccountType mAccountType;
    private String mConfirmationNumber;
    private String mDate;
    private String mNewBalance;
    private String mNewExpirationDate;
    /**
     * Defaults to false, so a payment reads as unsuccessful until setSuccess(true) is called.
     */
    private boolean mSuccess;
    private String mErrorMessage;
    private String mResponseCode;
    private String mMoreInfoNumber;

    /**
     * Keys "vestaAcctNum", "number", "type", "price", "pricePTID", "taxID" and "tax" are required
     * and throw JSONException when missing. The optional keys default to empty strings. JSON keys
     * are case-sensitive, so the payment id must arrive as "paymentID", unlike the "paymentId" key
     * read by the card lookup.
     */
    public VestaPaymentData(String inputParameters) throws JSONException {
        super(DataObjectType.VESTA_PAYMENT_DATA);
        mInputParameters = inputParameters;

        JSONObject inputJsonObj = new JSONObject(inputParameters);
        mPaymentMethodId = inputJsonObj.optString("paymentID", "");
        mVestaAccountNumber = inputJsonObj.getString("vestaAcctNum");
        mAccountNumber = inputJsonObj.getString("number");
        mCreditCardType = inputJsonObj.getString("type");
        mSSN = inputJsonObj.optString("SSN", "");
        mExpirationDate = inputJsonObj.optString("expDate", "");
        mCVV = inputJsonObj.optString("cvv", "");
        mZipCode = inputJsonObj.optString("zip", "");
        mPrice = inputJsonObj.getString("price");
        mPricePointId = inputJsonObj.getString("pricePTID");
        mTaxId = inputJsonObj.getString("taxID");
        mTaxAmount = inputJsonObj.getString("tax");
        mBankPhoneNumber = inputJsonObj.optString("bankNum", "");
    }

    public void setAccountType(AccountType accountType) {
        mAccountType = accountType;
    }

    public AccountType getAccountType() {
        return mAccountType;
    }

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

    public String getPaymentMethodId() {
        return mPaymentMethodId;
    }

    public String getVestaAccountNumber() {
        return mVestaAccountNumber;
    }

    public String getAccountNumber() {
        return mAccountNumber;
    }

    public String getCreditCardType() {
        return mCreditCardType;
    }

    public String getSSN() {
        return mSSN;
    }

    public String getExpirationDate() {
        return mExpirationDate;
    }

    public String getCVV() {
        return mCVV;
    }

    public String getZipCode() {
        return mZipCode;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPricePointId() {
        return mPricePointId;
    }

    public String getTaxId() {
        return mTaxId;
    }

    public String getTaxAmount() {
        return mTaxAmount;
    }

    public String getBankPhoneNumber() {
        return mBankPhoneNumber;
    }

    public String getInputParameters() {
        return mInputParameters;
    }

    /**
     * The getters and setters from here on carry the payment outcome; they hold whatever strings
     * the caller supplies, with no parsing or checking.
     */
    public String getConfirmationNumber() {
        return mConfirmationNumber;
    }

    public void setConfirmationNumber(String confirmationNumber) {
        mConfirmationNumber = confirmationNumber;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getNewBalance() {
        return mNewBalance;
    }

    public void setNewBalance(String newBalance) {
        mNewBalance = newBalance;
    }

    public String getNewExpirationDate() {
        return mNewExpirationDate;
    }

    public void setNewExpirationDate(String newExpirationDate) {
        mNewExpirationDate = newExpirationDate;
    }

    public void setSuccess(boolean successfull) {
        mSuccess = successfull;
    }

    /**
     * Returns the value stored by setSuccess, false if it was never called.
     */
    public boolean isSuccessfull() {
        return mSuccess;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setResponseCode(String responseCode) {
        mResponseCode = responseCode;
    }

    public String getResponseCode() {
        return mResponseCode;
    }

    public void setMoreInfoNumber(String moreInfoNumber) {
        mMoreInfoNumber = moreInfoNumber;
    }

    public String getMoreInfoNumber() {
        return mMoreInfoNumber;
    }
}
