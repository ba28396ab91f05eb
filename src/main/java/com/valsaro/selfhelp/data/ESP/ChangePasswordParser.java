package com.valsaro.selfhelp.data.ESP;

import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.NMC.NMCParser;
import com.valsaro.selfhelp.data.model.ChangePasswordData;

import org.json.JSONObject;

/**
 * Parses the change web password reply (selfcare/changewebpassword), requested with jsonConvert
 * so every leaf is a {"textNode": ...} object:
 *
 * <pre>
 * {"changeWebPasswordResponse":{"status":{"statusCode":{"textNode":"S"},
 *                                         "errorMessage":{"textNode":"..."}}}}
 * </pre>
 */
public class ChangePasswordParser {

    /**
     * Sets SUCCESS when status/statusCode is "S", in any case. Any other code sets FAILURE and
     * keeps the status errorMessage, if there is one, so the screen shows its refusal. A reply
     * that is not of this form sets FAILURE and throws DataException(-2).
     */
    public static void parseChangePassword(String theResult, ChangePasswordData theChangePassword) throws DataException {

        try {
            JSONObject rootObject = new JSONObject(theResult);
            JSONObject changePasswordResponse = rootObject.getJSONObject("changeWebPasswordResponse");
            JSONObject status = changePasswordResponse.getJSONObject("status");
            String statusCode = NMCParser.getTextNode(status, "statusCode");

            if ("S".equalsIgnoreCase(statusCode)) {
                theChangePassword.setStatus(ChangePasswordData.SUCCESS);
            } else {
                theChangePassword.setStatus(ChangePasswordData.FAILURE);
                if (status.has("errorMessage")) {
                    theChangePassword.setErrorMessage(NMCParser.getTextNode(status, "errorMessage"));
                }
            }
        } catch (Exception e) {
            theChangePassword.setStatus(ChangePasswordData.FAILURE);
            throw new DataException(-2);
        }
    }
}
