/*
 * Holds one tax calculation request parsed from a JSON parameter string: the price point, its id
 * and a zip code. The raw string is kept for reuse. The tax amount and tax id are filled in later
 * through setters and read back by callers.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

import org.json.JSONException;
import org.json.JSONObject;

public class VestaTaxData extends DataObject {

    private final String mInputParameters;
    private final String mPricePoint;
    private final String mPricePointId;
    private final String mZipCode;

    /**
     * Both are null until their setters run.
     */
    private String mTaxAmount;
    private String mTaxId;

    /**
     * All three keys are required; a missing "pricePT", "pricePTID" or "zipCode" throws
     * JSONException.
     */
    public VestaTaxData(String inputParameters) throws JSONException {
        super(DataObjectType.VESTA_TAX_DATA);
        mInputParameters = inputParameters;

        JSONObject inputJsonObj = new JSONObject(inputParameters);
        mPricePoint = inputJsonObj.getString("pricePT");
        mPricePointId = inputJsonObj.getString("pricePTID");
        mZipCode = inputJsonObj.getString("zipCode");
    }

    public String getPricePoint() {
        return mPricePoint;
    }

    public String getPricePointId() {
        return mPricePointId;
    }

    public String getZipCode() {
        return mZipCode;
    }

    public String getInputParameters() {
        return mInputParameters;
    }

    public void setTaxAmount(String taxAmount) {
        mTaxAmount = taxAmount;
    }

    public String getTaxAmount() {
        return mTaxAmount;
    }

    public void setTaxId(String taxId) {
        mTaxId = taxId;
    }

    public String getTaxId() {
        return mTaxId;
    }
}
