/*
 * Reads a JSON resetWebPasswordResponse and records the outcome as a numeric status on
 * PasswordResetData: 0 for SUCCESS, 1 for FAILED_RESETSEXCEEDED, 2 for anything else. A non-S
 * statusCode and any JSON error both set status 2 and raise DataException(-2).
 */
package com.valsaro.selfhelp.data.ESP;

import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.NMC.NMCParser;
import com.valsaro.selfhelp.data.model.PasswordResetData;

import org.json.JSONObject;

public class PasswordResetParser {

    /**
     * The exception thrown for a non-S status is itself caught below, which sets 2 again and
     * throws a new DataException(-2). A missing response or status object makes getJSONObject
     * throw, and that ends in the same catch.
     */
    public static void parsePasswordReset(String theResult, PasswordResetData thePasswordReset) throws DataException {

        try {
            JSONObject rootObject = new JSONObject(theResult);
            JSONObject passwordResetResponse = rootObject.getJSONObject("resetWebPasswordResponse");
            JSONObject status = passwordResetResponse.getJSONObject("status");
            String statusCode = NMCParser.getTextNode(status, "statusCode");
            if (!"S".equalsIgnoreCase(statusCode)) {
                thePasswordReset.setStatus(2);
                throw new DataException(-2);
            }

            String resetStatus = NMCParser.getTextNode(passwordResetResponse, "passwordResetStatus");

            if ("SUCCESS".equalsIgnoreCase(resetStatus)) {
                thePasswordReset.setStatus(0);
            } else if ("FAILED_RESETSEXCEEDED".equalsIgnoreCase(resetStatus)) {
                thePasswordReset.setStatus(1);
            } else {
                thePasswordReset.setStatus(2);
            }
        } catch (Exception e) {
            thePasswordReset.setStatus(2);
            throw new DataException(-2);
        }
    }
}
