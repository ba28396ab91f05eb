/*
 * Holds a single success flag for a registration request as a DataObject tagged PAH_REGISTRATION;
 * the flag reads false until set.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

public class PAHRegistrationResponseData extends DataObject {
    private boolean pahRegistrationSuccessful;

    public PAHRegistrationResponseData() {
        super(DataObjectType.PAH_REGISTRATION);
    }

    public boolean isPahRegistrationSuccessful() {
        return pahRegistrationSuccessful;
    }

    public void setPahRegistrationSuccessful(boolean pahRegistrationSuccessful) {
        this.pahRegistrationSuccessful = pahRegistrationSuccessful;
    }
}
