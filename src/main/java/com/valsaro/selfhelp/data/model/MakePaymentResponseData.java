/*
 * Result of a payment request as a DataObject tagged MAKE_PAYMENT_RESPONSE_DATA: a success flag
 * with an error message, confirmation and authorization numbers, and an attached PaymentInfoData,
 * all set through plain setters after construction.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

public class MakePaymentResponseData extends DataObject {
    /**
     * Defaults to false, so a response whose flag is never set reads as unsuccessful.
     */
    private boolean success;
    private String errorMessage;
    private String confirmationNum;
    private String authorizationNum;
    /**
     * Stored by reference; null until setPaymentInfo is called.
     */
    private PaymentInfoData mPaymentInfo;

    public MakePaymentResponseData() {
        super(DataObjectType.MAKE_PAYMENT_RESPONSE_DATA);
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccessfull() {
        return success;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setConfirmationNum(String confirmationNum) {
        this.confirmationNum = confirmationNum;
    }

    public String getConfirmationNum() {
        return confirmationNum;
    }

    public void setAuthorizationNum(String authorizationNum) {
        this.authorizationNum = authorizationNum;
    }

    public String getAuthorizationNum() {
        return authorizationNum;
    }

    public void setPaymentInfo(PaymentInfoData paymentInfo) {
        mPaymentInfo = paymentInfo;
    }

    public PaymentInfoData getPaymentInfo() {
        return mPaymentInfo;
    }
}
