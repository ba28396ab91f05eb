/*
 * Reads an optional zip code from JSON input at construction, then records the outcome of a
 * password reset as a status code and an error message, as a DataObject tagged
 * PASSWORD_RESET_DATA.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordResetData extends DataObject {

    public static final int SUCCESS = 0;
    public static final int RESETS_EXCEEDED = 1;
    public static final int UNKNOWN = 2;

    /**
     * Starts at UNKNOWN, so isSuccessfull is false until setStatus(SUCCESS) is called.
     */
    private int mStatus = UNKNOWN;
    private String mErrorMessage;
    private final String mZipCode;

    public PasswordResetData(String input) throws JSONException {
        super(DataObjectType.PASSWORD_RESET_DATA);
        JSONObject jsonInput = new JSONObject(input);
        // optString returns the given fallback when the key is absent, so a missing zip does not
        // throw; malformed JSON text still makes the constructor throw JSONException.
        mZipCode = jsonInput.optString("zipCode", "");
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    public boolean isSuccessfull() {
        return (mStatus == SUCCESS);
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getZipCode() {
        return mZipCode;
    }
}
