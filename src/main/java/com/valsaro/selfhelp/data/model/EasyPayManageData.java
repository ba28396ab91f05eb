/*
 * Carries the outcome of an easy-pay management request: a success flag that stays false until
 * setSuccess is called, and an error message for when the request fails.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

/**
 * Data object to store easy pay manage data
 */
public class EasyPayManageData extends DataObject {
    private boolean mSuccess = false;
    private String mErrorMessage;

    public EasyPayManageData() {
        super(DataObjectType.EASYPAY_MANAGE_DATA);
    }

    public void setSuccess(boolean aStatus) {
        mSuccess = aStatus;
    }

    public boolean isSuccessfull() {
        return mSuccess;
    }

    public void setErrorMessage(String aError) {
        mErrorMessage = aError;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
