/*
 * Parses a JSON string of payment input into fixed fields at construction, then collects account
 * state and the payment outcome through setters, as a DataObject tagged MANUAL_PAYMENT_DATA. The
 * input fields are final and read once. The due amounts, EasyPay flag, day count, confirmation and
 * authorization numbers, success flag and error message are mutable and filled in later.
 * hasPastDueAmount and hasAmountDue derive booleans from the stored floats.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ManualPaymentData extends DataObject {
    /**
     * Raw JSON text, kept alongside the parsed fields so getInputParameters can return it
     * unchanged.
     */
    private final String mInputParameters;
    private final String mAccountNumber;
    private final String mRoutingNumber;
    private final String mAccountType;
    private final String mExpirationDate;
    private final String mCVV;
    private final String mZipCode;
    private final String mPaymentAmount;
    private boolean mHasEasyPay;
    /**
     * Defaults to 0 until setDaysUntilPaymentDate is called.
     */
    private int mDaysUntilPaymentDate;
    private float mPastDueAmount;
    private float mAmountDue;
    private String mConfirmationNumber;
    private String mAuthorizationNumber;
    private boolean mSuccess;
    private String mErrorMessage;

    public ManualPaymentData(String input) throws JSONException {
        super(DataObjectType.MANUAL_PAYMENT_DATA);
        mInputParameters = input;
        // JSONObject.getString throws JSONException when a key is missing, so all seven keys are
        // required, and any failure aborts construction.
        JSONObject jsonInput = new JSONObject(input);
        mAccountNumber = jsonInput.getString("number");
        mRoutingNumber = jsonInput.getString("rtNum");
        mAccountType = jsonInput.getString("type");
        mExpirationDate = jsonInput.getString("expDate");
        mCVV = jsonInput.getString("cvv");
        mZipCode = jsonInput.getString("zip");
        // The amount stays a string; no number parsing or validation happens here.
        mPaymentAmount = jsonInput.getString("amount");
    }

    public String getAccountNumber() {
        return mAccountNumber;
    }

    public String getRoutingNumber() {
        return mRoutingNumber;
    }

    public String getAccountType() {
        return mAccountType;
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

    public String getPaymentAmount() {
        return mPaymentAmount;
    }

    public String getInputParameters() {
        return mInputParameters;
    }

    public boolean hasEasyPay() {
        return mHasEasyPay;
    }

    public void setEasyPay(boolean hasEasyPay) {
        mHasEasyPay = hasEasyPay;
    }

    public int getDaysUntilPaymentDate() {
        return mDaysUntilPaymentDate;
    }

    public void setDaysUntilPaymentDate(int daysUntilPaymentDate) {
        mDaysUntilPaymentDate = daysUntilPaymentDate;
    }

    /**
     * True only for a strictly positive amount, so zero and negatives read as none: 0.01f gives
     * true and 0f gives false. NaN also gives false, because any comparison with NaN is false.
     */
    public boolean hasPastDueAmount() {
        return mPastDueAmount > 0.0;
    }

    public void setPastDueAmount(float pastDueAmount) {
        mPastDueAmount = pastDueAmount;
    }

    public float getPastDueAmount() {
        return mPastDueAmount;
    }

    /**
     * Applies the same strictly-positive rule as hasPastDueAmount to the amount due.
     */
    public boolean hasAmountDue() {
        return mAmountDue > 0.0;
    }

    public void setAmountDue(float amountDue) {
        mAmountDue = amountDue;
    }

    public float getAmountDue() {
        return mAmountDue;
    }

    public String getConfirmationNumber() {
        return mConfirmationNumber;
    }

    public void setConfirmationNumber(String confirmationNumber) {
        mConfirmationNumber = confirmationNumber;
    }

    public String getAuthorizationNumber() {
        return mAuthorizationNumber;
    }

    public void setAuthorizationNumber(String authorizationNumber) {
        mAuthorizationNumber = authorizationNumber;
    }

    /**
     * mSuccess starts false, so isSuccessfull reports failure until this is called with true.
     */
    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    public boolean isSuccessfull() {
        return mSuccess;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
