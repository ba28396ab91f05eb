/*
 * Parses a JSON address payload into the four address lines, a zip code and a numeric status code.
 * The account type, the validated and updated flags and the error code are not in the JSON;
 * callers set them afterwards through setters. hasValidAddress reports whether the address has all
 * its required parts before it is used.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data object to store E911 address information
 */
public class E911AddressData extends DataObject {
    private int statusCode;
    private String mAddress1;
    private String mAddress2;
    private String mCity;
    private String mState;
    private String mZip;
    private AccountTypeData.AccountType mAccountType;

    private boolean validated;
    private boolean updated;
    private String errorCode;

    /**
     * Status values compared against statusCode. -1 is what the constructor stores when the JSON
     * has no "statusCode" key or the key does not hold a number, because optInt falls back to it.
     */
    public static int UNDEFINDED = -1;
    public static int SUCCESS = 100;
    public static int PARTIAL_SUCCESS = 101;
    public static int FAILURE = 102;

    public E911AddressData(String aJsonString, DataObjectType ajsonObjectType) throws JSONException {
        super(ajsonObjectType);
        JSONObject lJsonObject = new JSONObject(aJsonString);
        // optString returns an empty string for a missing key, so an absent field is stored as ""
        // rather than left null. The zip is read from the key "zipCode", not "zip".
        setAddress1(lJsonObject.optString("address1"));
        setAddress2(lJsonObject.optString("address2"));
        setCity(lJsonObject.optString("city"));
        setState(lJsonObject.optString("state"));
        setZip(lJsonObject.optString("zipCode"));
        setStatusCode(lJsonObject.optInt("statusCode", UNDEFINDED));
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setAddress1(String address1) {
        mAddress1 = address1;
    }

    public String getAddress1() {
        return mAddress1;
    }

    public void setAddress2(String address2) {
        mAddress2 = address2;
    }

    public String getAddress2() {
        return mAddress2;
    }

    public void setCity(String aCity) {
        mCity = aCity;
    }

    public String getCity() {
        return mCity;
    }

    public void setState(String aState) {
        mState = aState;
    }

    public String getState() {
        return mState;
    }

    public void setZip(String aZip) {
        mZip = aZip;
    }

    public String getZip() {
        return mZip;
    }

    /**
     * Each of address1, city, state and zip must pass Utils.isNotBlank. address2 is not checked,
     * so an address with only a first line, city, state and zip counts as valid.
     */
    public boolean hasValidAddress() {
        return Utils.isNotBlank(mAddress1) && Utils.isNotBlank(mCity) && Utils.isNotBlank(mState)
                && Utils.isNotBlank(mZip);
    }

    public void setAccountType(AccountTypeData.AccountType aAccountType) {
        mAccountType = aAccountType;
    }

    public AccountTypeData.AccountType getAccountType() {
        return mAccountType;
    }

    public boolean isValidated() {
        return validated;
    }

    public void setValidated(boolean validated) {
        this.validated = validated;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
