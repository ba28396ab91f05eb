/*
 * Carries a request to change a feature on a postpaid line, parsed from JSON, along with the
 * account type and the outcome recorded after the change is attempted. The constructor fixes the
 * MSISDN, the feature id and any listed conflicting feature ids. The success flag and error code
 * are written later and start as false and an empty string.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeFeaturesPostpaidData extends DataObject {

    private AccountTypeData.AccountType mAccountType = null;

    // MSISDN
    private final String mMSISDN;

    // Features & Conflicts
    private final String mFeatureId;
    private final ArrayList<String> mConflicts;

    // Success / Error Code
    private boolean mSuccess = false;
    /**
     * Empty rather than null until setErrorCode is called.
     */
    private String mErrorCode = "";

    public ChangeFeaturesPostpaidData(String input) throws JSONException {
        super(DataObject.DataObjectType.CHANGE_FEATURE_POSTPAID_DATA);

        mConflicts = new ArrayList<>();

        JSONObject jsonInput = new JSONObject(input);
        // The MSISDN is optional and defaults to empty, but featureId is required: getString
        // throws JSONException when it is missing, and construction fails.
        mMSISDN = jsonInput.optString("msisdn", "");
        mFeatureId = jsonInput.getString("featureId");

        // Check for conflicts
        JSONArray conflicts = jsonInput.optJSONArray("conflicts");

        if (conflicts != null) {
            for (int i = 0; i < conflicts.length(); i++) {
                mConflicts.add(conflicts.getString(i));
            }
        }
    }

    public void setAccountType(AccountTypeData.AccountType accountType) {
        mAccountType = accountType;
    }

    public AccountTypeData.AccountType getAccountType() {
        return mAccountType;
    }

    /**
     * While the account type is null, each of these checks returns false.
     */
    public boolean isPostPaid() {
        return (mAccountType == AccountTypeData.AccountType.POSTPAID);
    }

    public boolean isFlexpay() {
        return (mAccountType == AccountTypeData.AccountType.FLEXPAY);
    }

    public boolean isBusinessOrGovernment() {
        return (mAccountType == AccountTypeData.AccountType.POSTPAID_BUSINESS_GOVERNMENT);
    }

    public boolean isPrePaid() {
        return (mAccountType == AccountTypeData.AccountType.PREPAID);
    }

    public String getMSISDN() {
        return mMSISDN;
    }

    public String getFeatureId() {
        return mFeatureId;
    }

    public ArrayList<String> getConflicts() {
        return mConflicts;
    }

    public void setSuccess(boolean isSuccessful) {
        mSuccess = isSuccessful;
    }

    public boolean isSuccessful() {
        return mSuccess;
    }

    public void setErrorCode(String errorCode) {
        this.mErrorCode = errorCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }
}
