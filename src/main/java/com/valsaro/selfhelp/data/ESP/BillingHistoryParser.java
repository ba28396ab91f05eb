package com.valsaro.selfhelp.data.ESP;

import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.NMC.NMCParser;
import com.valsaro.selfhelp.data.model.BillingHistoryData;
import com.valsaro.selfhelp.data.model.BillingHistoryDetailData;
import com.valsaro.selfhelp.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the bill summary reply (bill/billsummary), requested with jsonConvert so every leaf is a
 * {"textNode": ...} object. An element that repeats becomes an array and a single one an object,
 * so "bill" and "discount" are read in either form:
 *
 * <pre>
 * {"getBillSummaryResponse":{
 *   "status":{"statusCode":{"textNode":"S"}},
 *   "billSummary":{"bill":[{
 *     "billSeqNo", "billCycleStartDate", "billCycleEndDate", "monthlyCharges", "usageCharges",
 *     "otherCharges", "adjustmentAmount", "taxes", "billTotal",
 *     "discounts":{"discount":[{"name", "amount"}]}}]}}}
 * </pre>
 *
 * Dates are XML schema dates. Amounts are dollar texts such as "45.20", kept as they are.
 */
public class BillingHistoryParser {
    private static final String RESPONSE_NODE = "getBillSummaryResponse";
    private static final String STATUS_NODE = "status";
    private static final String STATUS_CODE_NODE = "statusCode";
    private static final String BILL_SUMMARY_NODE = "billSummary";
    private static final String BILL_NODE = "bill";
    private static final String BILL_SEQ_NO = "billSeqNo";
    private static final String BILL_CYCLE_START_DATE = "billCycleStartDate";
    private static final String BILL_CYCLE_END_DATE = "billCycleEndDate";
    private static final String MONTHLY_CHARGES = "monthlyCharges";
    private static final String USAGE_CHARGES = "usageCharges";
    private static final String OTHER_CHARGES = "otherCharges";
    private static final String ADJUSTMENT_AMOUNT = "adjustmentAmount";
    private static final String TAXES = "taxes";
    private static final String BILL_TOTAL = "billTotal";
    private static final String DISCOUNTS_NODE = "discounts";
    private static final String DISCOUNT_NODE = "discount";
    private static final String DISCOUNT_NAME = "name";
    private static final String DISCOUNT_AMOUNT = "amount";

    /**
     * The bill list: one entry per bill, in reply order, so the current bill must come first. Each
     * entry carries its sequence number and whatever else the bill holds, and stays not loaded,
     * so the screen fetches its detail when it is opened. A statusCode other than "S", or a reply
     * not of this form, throws DataException(-2).
     */
    public static void parseBillingHistory(String theResult, BillingHistoryData data) throws DataException {
        try {
            for (JSONObject bill : getBills(theResult)) {
                BillingHistoryDetailData detail = new BillingHistoryDetailData("{}");
                detail.setSeqNumber(Utils.parseNumberValue(getText(bill, BILL_SEQ_NO), -1));
                fillDetail(bill, detail);
                data.addHistoryDetail(detail);
            }
        } catch (DataException e) {
            throw e;
        } catch (Exception e) {
            throw new DataException(e, -2);
        }
    }

    /**
     * One bill's detail: the bill whose billSeqNo matches data's sequence number, or the first
     * bill when none matches. data keeps its own sequence number. A reply without a bill, a
     * statusCode other than "S", or a reply not of this form, throws DataException(-2).
     */
    public static void parseBillingHistory(String theResult, BillingHistoryDetailData data) throws DataException {
        try {
            ArrayList<JSONObject> bills = getBills(theResult);
            if (bills.isEmpty()) {
                throw new DataException(-2);
            }
            JSONObject selected = bills.get(0);
            for (JSONObject bill : bills) {
                if (Utils.parseNumberValue(getText(bill, BILL_SEQ_NO), -1) == data.getSeqNumber()) {
                    selected = bill;
                    break;
                }
            }
            fillDetail(selected, data);
        } catch (DataException e) {
            throw e;
        } catch (Exception e) {
            throw new DataException(e, -2);
        }
    }

    /**
     * Checks the status and returns the bill objects, empty when the reply lists none.
     */
    private static ArrayList<JSONObject> getBills(String theResult) throws JSONException, DataException {
        JSONObject rootObject = new JSONObject(theResult);
        JSONObject response = rootObject.getJSONObject(RESPONSE_NODE);
        JSONObject status = response.getJSONObject(STATUS_NODE);
        String statusCode = NMCParser.getTextNode(status, STATUS_CODE_NODE);
        if (!"S".equalsIgnoreCase(statusCode)) {
            throw new DataException(-2);
        }

        JSONObject billSummary = response.optJSONObject(BILL_SUMMARY_NODE);
        return (billSummary == null) ? new ArrayList<JSONObject>() : getObjects(billSummary, BILL_NODE);
    }

    /**
     * Sets each field whose key is present; absent keys leave the field as it was. Discounts are
     * appended.
     */
    private static void fillDetail(JSONObject bill, BillingHistoryDetailData detail) throws JSONException {
        Date date = getDate(bill, BILL_CYCLE_START_DATE);
        if (date != null) {
            detail.setBillCycleStartDate(date);
        }
        date = getDate(bill, BILL_CYCLE_END_DATE);
        if (date != null) {
            detail.setEndDate(date);
        }

        String value = getText(bill, MONTHLY_CHARGES);
        if (value != null) {
            detail.setMonthlyCharges(value);
        }
        value = getText(bill, USAGE_CHARGES);
        if (value != null) {
            detail.setUsageCharges(value);
        }
        value = getText(bill, OTHER_CHARGES);
        if (value != null) {
            detail.setOtherCharges(value);
        }
        value = getText(bill, ADJUSTMENT_AMOUNT);
        if (value != null) {
            detail.setAdjustmentAmount(value);
        }
        value = getText(bill, TAXES);
        if (value != null) {
            detail.setTaxes(value);
        }
        value = getText(bill, BILL_TOTAL);
        if (value != null) {
            detail.setBillTotal(value);
        }

        JSONObject discounts = bill.optJSONObject(DISCOUNTS_NODE);
        if (discounts != null) {
            for (JSONObject discount : getObjects(discounts, DISCOUNT_NODE)) {
                detail.setDiscountDetail(Utils.validateString(getText(discount, DISCOUNT_NAME)),
                        Utils.validateString(getText(discount, DISCOUNT_AMOUNT)));
            }
        }
    }

    /**
     * The objects under name, whether it holds one object or an array of them.
     */
    private static ArrayList<JSONObject> getObjects(JSONObject parent, String name) throws JSONException {
        ArrayList<JSONObject> result = new ArrayList<JSONObject>();
        JSONArray array = parent.optJSONArray(name);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                result.add(array.getJSONObject(i));
            }
        } else {
            JSONObject single = parent.optJSONObject(name);
            if (single != null) {
                result.add(single);
            }
        }
        return result;
    }

    /**
     * The trimmed textNode of name, or null when name or its textNode is missing.
     */
    private static String getText(JSONObject parent, String name) {
        JSONObject node = parent.optJSONObject(name);
        if (node == null || !node.has("textNode")) {
            return null;
        }
        return node.optString("textNode").trim();
    }

    private static Date getDate(JSONObject parent, String name) {
        Calendar cal = Utils.convertXMLSchemaDate(getText(parent, name));
        return (cal == null) ? null : cal.getTime();
    }
}
