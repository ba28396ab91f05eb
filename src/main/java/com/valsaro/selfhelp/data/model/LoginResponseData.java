/*
 * Carries the outcome of a login attempt as a DataObject tagged LOGIN_RESPONSE_DATA: an int
 * response code drawn from the constants below, plus flags and a remaining-failure count set by
 * whoever parses the reply.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

public class LoginResponseData extends DataObject {

    /**
     * These are the codes stored in responseCode. Nothing here checks that a set value is one of
     * them. The field starts at 0, which equals UNKNOWN, until setResponseCode is called.
     */
    public static final int UNKNOWN = 0;
    public static final int SUCCESS = 1;
    public static final int INVALID_SSN = 2;
    public static final int INVALID_PIN = 3;
    public static final int INVALID_PASSWORD = 4;
    public static final int LOGIN_LOCKOUT = 5;
    public static final int PASSWORD_LOCKOUT = 6;
    public static final int INVALID_ZIP = 7;

    /**
     * Sentinel meaning the count was not supplied. The count field starts at this value, so
     * callers should test for it before treating the number as a real count.
     */
    public static final int REMAINING_FAILURES_UNKNOWN = -1;

    private boolean mPasswordResetEligible;
    private int mAuthFailuresRemaining = REMAINING_FAILURES_UNKNOWN;
    private boolean mMustChangePassword;
    private int responseCode;

    public LoginResponseData() {
        super(DataObjectType.LOGIN_RESPONSE_DATA);
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public boolean isPasswordResetEligible() {
        return mPasswordResetEligible;
    }

    public void setPasswordResetEligible(boolean re) {
        mPasswordResetEligible = re;
    }

    public int getAuthFailuresRemaining() {
        return mAuthFailuresRemaining;
    }

    public void setAuthFailuresRemaining(int remaining) {
        mAuthFailuresRemaining = remaining;
    }

    public boolean isMustChangePassword() {
        return mMustChangePassword;
    }

    public void setMustChangePassword(boolean changepassword) {
        mMustChangePassword = changepassword;
    }
}
