/*
 * Wraps an AuthorizationData and a phone number as a DataObject tagged MULTILINE_AVAILABLE_DATA,
 * and answers whether the line is multiline by asking the wrapped authorization.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.utils.Utils;

public class MultilineAvailableData extends DataObject {

    private AuthorizationData mAuthorizationData;
    private String mPhoneNumber;

    public MultilineAvailableData() {
        super(DataObjectType.MULTILINE_AVAILABLE_DATA);
    }

    public AuthorizationData getAuthorization() {
        return mAuthorizationData;
    }

    public void setAuthorization(AuthorizationData data) {
        mAuthorizationData = data;
    }

    /**
     * Returns false while no authorization has been set, rather than throwing.
     */
    public boolean isValidMultiline() {
        return mAuthorizationData != null ? mAuthorizationData.isValidMultiline() : false;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    /**
     * Passes the stored number through Utils.validateString on every read, while the field keeps
     * the raw value as set.
     */
    public String getPhoneNumber() {
        return Utils.validateString(mPhoneNumber);
    }
}
