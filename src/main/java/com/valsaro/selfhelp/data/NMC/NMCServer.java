/*
 * Fetches JSON reports from a remote report service by report number and keeps them in an
 * in-memory cache until an expiry time. On a cache miss, makeWebCall goes through downloadReport
 * to repeatNetworkCall, checks the status fields, unwraps "response" and stores it with an expiry
 * taken from ReportId.getCachePeriod. uploadReport and the three-argument makeWebCall send a
 * request body instead, and only some of those results are cached. The web-call and upload methods
 * call SessionUtils.ensureSessionExists first. State is shared with the parent RequestHandler
 * through its sCurrentRequestType, mMetricKey and mExceptionCount fields and its
 * reportNetworkError method.
 */
package com.valsaro.selfhelp.data.NMC;

import android.content.Context;

import com.ixnotec.s4lib.HttpRequest;
import com.ixnotec.s4lib.Network;
import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.data.DataCache;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.RequestHandler;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.AccountTypeData;
import com.valsaro.selfhelp.utils.MMSRoutingUtils;
import com.valsaro.selfhelp.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class NMCServer {
    /**
     * Parent handler whose fields are read and written here: sCurrentRequestType goes into error
     * metrics, mMetricKey is consumed after one successful download, and mExceptionCount is reset
     * and counted by repeatNetworkCall.
     */
    private final RequestHandler mParent;
    /**
     * Entries are stored with an absolute expiry time, computed as now plus the report's cache
     * period. Parameter-cached reports are also keyed by their input string.
     */
    private final DataCache<ReportId, JSONObject> mCache = new DataCache<ReportId, JSONObject>();

    public NMCServer(RequestHandler parent) {
        this.mParent = parent;
    }

    public void downloadManifest() {
        // Manifest failures of any kind, including a session that cannot be created, are
        // swallowed, so callers get no signal that the manifest was not updated.
        try {
            SessionUtils.ensureSessionExists();
            SessionUtils.updateSessionManifest();
        }
        catch (Exception e) {
            // We ignore exceptions for manifest
        }
    }

    public void clearCache() {
        mCache.clearCache();
    }

    /**
     * Maps a kind of app data to the report entries it depends on. A bill summary also drops the
     * payment-method reports, and authorization drops account summary 735 and the cached
     * permissions. Enum values with no case clear nothing.
     */
    public void clearCache(DataObject.DataObjectType dataType) {
        switch (dataType) {
            case PAYMENT_HISTORY_DATA:
                mCache.clearData(ReportId.PAYMENT_HISTORY_706);
                break;
            case BILL_SUMMARY_DATA:
                mCache.clearData(ReportId.ACCT_SUMMARY_701);
                mCache.clearData(ReportId.ACCT_SUMMARY_719);
                mCache.clearData(ReportId.ACCT_SUMMARY_735);
                mCache.clearData(ReportId.BILLING_SUMMARY_720);
                mCache.clearData(ReportId.BILLING_SUMMARY_736);
                mCache.clearData(ReportId.PAYMENT_METHODS_711);
                mCache.clearData(ReportId.VESTA_PAYMENT_METHODS_744);
                break;
            case PAYMENT_INFO_DATA:
                mCache.clearData(ReportId.PAYMENT_METHODS_711);
                mCache.clearData(ReportId.VESTA_PAYMENT_METHODS_744);
                break;
            case PLAN_AND_SERVICES_DATA:
                mCache.clearData(ReportId.PLAN_AND_SERVICES_703);
                mCache.clearData(ReportId.ADDITIONAL_SERVICES_704);
                // Reports 721 and 722 are cleared through clearDataByType, while the others use
                // clearData.
                mCache.clearDataByType(ReportId.ADDITIONAL_SERVICES_721);
                mCache.clearDataByType(ReportId.PLAN_AND_SERVICES_722);
                break;
            case UPGRADE_AVAILABLE_DATA:
                mCache.clearData(ReportId.ADDITIONAL_SERVICES_704);
                mCache.clearDataByType(ReportId.ADDITIONAL_SERVICES_721);
                break;
            case AUTHORIZATION_DATA:
                mCache.clearData(ReportId.ACCT_SUMMARY_735);
                mCache.clearData(ReportId.ESP_PASSTHROUGH_GET_PERMISSIONS);
                break;
        }
    }

    public AccountTypeData requestAccountTypeData() throws DataException {
        AccountTypeData data = new AccountTypeData();
        // The session is set up before the persisted account type is read. An UNKNOWN type is
        // reported as a DataException with no message.
        SessionUtils.ensureSessionExists();
        AccountTypeData.AccountType accountType = MyAccountPersistence.getAccountType();
        if (accountType == AccountTypeData.AccountType.UNKNOWN) {
            throw new DataException();
        }
        data.setAccountType(accountType);
        return data;
    }

    public String getUserMSISDN() throws DataException {
        // The cached entry is used only when it exists and has a non-null "msisdn". Otherwise the
        // number is read from the network, and a blank result fails with DataException.
        JSONObject cached = mCache.getData(ReportId.CHECK_MSISDN_01);
        String msisdn;
        if ((cached != null) && (!cached.isNull("msisdn"))) {
            msisdn = cached.optString("msisdn");
        }
        else {
            msisdn = SessionUtils.getNetworkMSISDN();
            if (Utils.isBlank(msisdn)) {
                throw new DataException();
            }
            // A failure to build the JSON only skips caching; the number is still returned.
            try {
                cached = new JSONObject();
                cached.put("msisdn", msisdn);
                // CHECK_MSISDN_01 keeps the number for 99 days: 99 × 86,400,000 = 8,553,600,000
                // ms.
                mCache.setData(ReportId.CHECK_MSISDN_01, System.currentTimeMillis() + ReportId.CHECK_MSISDN_01.getCachePeriod(), cached);
            }
            catch (JSONException e) {
                // Ignore, not a showstopper
            }
        }
        return msisdn;
    }

    public JSONObject makeWebCall(ReportId requestId) throws DataException {
        // The public form never ignores the status check.
        return makeWebCall(requestId, false);
    }

    /**
     * Success requires statusText equal to "OK" in any case and status equal to 2. For example,
     * status 2 with "ok" passes, while status 0 with "OK" throws code -2. With ignoreError the
     * check is skipped, but a missing "response" still fails as a JSONException.
     */
    private JSONObject makeWebCall(ReportId requestId, boolean ignoreError) throws DataException {
        SessionUtils.ensureSessionExists();
        try {
            // Expired entries are purged before the lookup.
            mCache.clearExpiredData();
            JSONObject data = mCache.getData(requestId);
            if (data == null) {
                // Only a cache miss reaches the network. A failed download arrives here as a
                // DataException with code -1 from downloadReport.
                data = downloadReport(requestId);
                if (!ignoreError && (!"OK".equalsIgnoreCase(data.optString("statusText")) || data.optInt("status") != 2)) {
                    String error = "Status " + data.optInt("status") + " " + data.optString("statusText");
                    Metrics.addErrorMetric("Download-NMC", requestId.getReportNumber(), 0, mParent.sCurrentRequestType, null, error);
                    throw new DataException(new Exception(error), -2);
                }
                // Only the inner "response" object is cached and returned; the status envelope is
                // dropped.
                data = data.getJSONObject("response");
                // With the default period, the expiry is now + 15 × 60 × 1000 = now + 900,000 ms.
                mCache.setData(requestId, System.currentTimeMillis() + requestId.getCachePeriod(), data);
            }
            return data;
        }
        catch (JSONException e) {
            // A missing or malformed JSON field is logged as "NMC Data Missing" and mapped to code
            // -2.
            Metrics.addErrorMetric("NMC Data Missing", requestId.getReportNumber(), 0, mParent.sCurrentRequestType, e, null);
            throw new DataException(e, -2);
        }
        catch (DataException dataException) {
            throw dataException;
        }
        catch (Exception e) {
            throw new DataException(e, -1);
        }
    }
    
    /**
     * Sends input as the request body. Only the three ESP passthrough reports consult and fill the
     * cache, keyed by both report and input, because they share one report number and differ only
     * by body.
     */
    public JSONObject makeWebCall(ReportId requestId, String input, String mimeType) throws DataException {
        SessionUtils.ensureSessionExists();
        try {
            JSONObject data;
            if (requestId.canCacheWithParameters()) {
                mCache.clearExpiredData();
                data = mCache.getData(requestId, input);
                if (data != null) {
                    return data;
                }
            }
            // String.getBytes() without an argument encodes with the platform default charset.
            byte inputData[] = input.getBytes();
            final long inputStreamLength = inputData.length;
            // A ByteArrayInputStream is used so that repeatNetworkCall can reset it to the start
            // before each retry.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(inputData);
            String resData = repeatNetworkCall(requestId, inputStream, inputStreamLength, mimeType);

            data = new JSONObject(resData);

            // This is the same status rule as the single-argument call, but here it is never
            // skipped. Network errors from repeatNetworkCall are not passed to reportNetworkError
            // on this path; they fall to the generic catch and become code -1.
            if (!"OK".equalsIgnoreCase(data.optString("statusText")) || data.optInt("status") != 2) {
                String error = "Status " + data.optInt("status") + " " + data.optString("statusText");
                Metrics.addErrorMetric("Download-NMC", requestId.getReportNumber(), 0, mParent.sCurrentRequestType, null, error);
                throw new DataException(new Exception(error), -2);
            }
            data = data.getJSONObject("response");
            if (requestId.canCacheWithParameters()) {
                // For ESP_PASSTHROUGH_GET_PERMISSIONS the entry lives 60 × 60 × 1000 = 3,600,000
                // ms; the other two parameter-cached reports use 15 minutes.
                mCache.setData(requestId, System.currentTimeMillis() + requestId.getCachePeriod(), data, input);
            }
            return data;
        }
        catch (JSONException e) {
            Metrics.addErrorMetric("NMC Data Missing", requestId.getReportNumber(), 0, mParent.sCurrentRequestType, e, null);
            throw new DataException(e, -2);
        }
        catch (DataException e) {
            throw e;
        }
        catch (Exception e) {
            throw new DataException(e, -1);
        }
    }
    
    /**
     * The name is just the report number; input does not affect it.
     */
    private String getLocalFileName(ReportId requestId, String input) {
        String result = requestId.getReportNumber();

        return result;
    }
    
    private JSONObject downloadReport(ReportId requestId) throws DataException {
        final String reportNumber = requestId.getReportNumber();

        try {
            // A download sends no body: a null stream, length 0 and a null MIME type.
            String data = repeatNetworkCall(requestId, null, 0, null);
            // The transaction counter is recorded once per metric key. The key is cleared
            // afterwards, so later downloads do not count again until the parent sets a new key.
            if (mParent.mMetricKey != null) {
                Metrics.addTransactionCounterMetric(mParent.mMetricKey, "Count");
                mParent.mMetricKey = null;
            }
            JSONObject json = new JSONObject(data);

            return json;
        }
        catch (Exception e) {
            mParent.reportNetworkError(e, reportNumber, "Download-NMC");
            throw new DataException(e, -1);
        }
    }
    
    /**
     * No status check and no caching are done here. The "response" object is returned when
     * present, otherwise the whole reply.
     */
    public JSONObject uploadReport(ReportId requestId, String input, String mimeType) throws DataException {
        SessionUtils.ensureSessionExists();

        final String reportNumber = requestId.getReportNumber();
        byte data[] = input.getBytes();
        final long length = data.length;
        ByteArrayInputStream is = new ByteArrayInputStream(data);
        
        try {
            String resData = repeatNetworkCall(requestId, is, length, mimeType);
            JSONObject json = new JSONObject(resData);
            JSONObject response = json.optJSONObject("response");
            if (response == null) {
                response = json;
            }
            return response;
        }
        catch (Exception e) {
            mParent.reportNetworkError(e, reportNumber, "Upload-NMC");
            throw new DataException(e, -1);
        }
    }

    /**
     * Builds the name as pathName + reportNumber + ".txt". It reads the file from the filesystem
     * when fromStorageCard is set, and from the app assets otherwise.
     */
    private JSONObject loadReportFromDisk(String reportNumber, String pathName, boolean fromStorageCard) {
        String fileName = pathName + reportNumber + ".txt";
        InputStream in = null;
        try {
            Context context = MyAccountApplication.getContext();
            if (fromStorageCard == true) {
                in = new FileInputStream(fileName);
            }
            else {
                in = context.getAssets().open(fileName);
            }
            StringBuffer out = new StringBuffer();
            byte[] b = new byte[4096];
            // Reads in 4096-byte chunks, decoding each chunk into the buffer.
            for (int n; (n = in.read(b)) != -1;) {
                out.append(new String(b, 0, n));
            }
            return new JSONObject(out.toString());
        }
        catch (Exception e) {
            // Any read or parse failure yields null rather than an exception.
            return null;
        }
        finally {
            // The stream is closed on every path, and close errors are ignored.
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (IOException e) {
            }
        }
    }

    protected String repeatNetworkCall(String apiName) throws Exception {
        return null;
    }

    /**
     * The HTTP Request is repeated until the server returns a non-empty response.
     */
    protected String repeatNetworkCall(ReportId requestId, InputStream is, long length, String mimeType) throws Exception {
        // The retry window starts here, and the parent's exception count restarts at zero for each
        // call.
        String reportNumber = requestId.getReportNumber();
        String response = null;
        long startTime = System.currentTimeMillis();
        mParent.mExceptionCount = 0;
        do {
            try {
                MMSRoutingUtils.startMMSRouting();
                if (is != null) {
                    // Rewinds the body so that a retried request sends it in full instead of from
                    // where the last attempt stopped.
                    is.reset();
                }
                HttpRequest req = Network.httpReportS4(SessionUtils.getNMCSession(), reportNumber, "", is, length, mimeType);
                byte responseData[] = req.getResponseData();
                response = new String(responseData);
                // An empty body is turned into error -7 so that it goes through the same retry
                // rules as a thrown network error.
                if (Utils.isEmpty(response)) {
                    throw new DataException(-7);
                }
                long l = System.currentTimeMillis() - startTime;
            }
            catch (Exception e) {
                // Error -8 ends the call at once, without being counted or retried.
                if ((e instanceof DataException) && (((DataException) e).getErrorCode() == -8)) {
                    throw e;
                }
                mParent.mExceptionCount++;
                // Non-repeatable reports fail on their first error, so they are never sent a
                // second time.
                if (!requestId.isRepeatable()) {
                    throw e;
                }
                // If attempts fail instantly, they run at 0, 3, 6 … 24 s. The failure at 24 s is
                // past 22,000 ms and is rethrown, giving 9 attempts in total.
                if (System.currentTimeMillis() - startTime > 22000L) {
                    throw e;
                }
                Utils.sleep(3000L);
                // This goes to the loop condition; response is still empty, so another attempt
                // follows.
                continue;
            }
        }
        while (Utils.isEmpty(response));
        return response;
    }

    /**
     * Identifies each report type and holds its report number, caching and retry settings.
     */
    public enum ReportId {
        CHK_INTERNET_700, ACCT_SUMMARY_701, USAGE_DETAILS_702, PLAN_AND_SERVICES_703, ADDITIONAL_SERVICES_704, PAYMENT_HISTORY_706, LOGIN_709, SET_PAPERLESS_BILLING_710, 
        PAYMENT_METHODS_711, SUBMIT_PAYMENT_712, AVAILABLE_PLANS_713, RATE_PLAN_DETAILS_714, SERVICE_CHANGE_715, REMOVABLE_SOC_DETAILS_716, AVAILABLE_SOCS_717, AVAILABLE_SOC_DETAILS_718,
        ACCT_SUMMARY_719, BILLING_SUMMARY_720, ADDITIONAL_SERVICES_721, PLAN_AND_SERVICES_722, SERVICE_LINES_723, PENDING_CHANGES_724, LOGIN_725, REGISTRATION_FROM_DEVICE_727, 
        SAVE_STORED_PAYMENT_728, EASYPAY_MANAGE_729, PAYMENT_CARD_LOOKUP_730, VESTA_TAX_731, VESTA_PAYMENT_732, COUPON_REFILL_733, MANUAL_PAYMENT_734, ACCT_SUMMARY_735, BILLING_SUMMARY_736, 
        PAH_REGISTRATION_737, EASYPAY_LOOKUP_738, ADDITIONAL_SERVICES_739, SERVICE_LINES_740, MULTI_USAGE_BUCKETS_741, VESTA_PAYMENT_METHODS_744, VESTA_CC_LOOKUP_745, ESP_PASSTHROUGH_746,
        ESP_PASSTHROUGH_GET_PERMISSIONS, ESP_PASSTHROUGH_GET_SERVICE_AGREEMENT, ESP_PASSTHROUGH_GET_UNBILLED_USAGE, METRICS_10, CHECK_MSISDN_01;
        
        /**
         * The three ESP_PASSTHROUGH_GET_* values share "746" with ESP_PASSTHROUGH_746, so the
         * server sees the same report number and only the body differs. CHECK_MSISDN_01 maps to
         * "-1" and in this class serves only as the cache key for getUserMSISDN.
         */
        public String getReportNumber() {
            switch (this) {
                case CHK_INTERNET_700: return "700";
                case ACCT_SUMMARY_701: return "701";
                case USAGE_DETAILS_702: return "702";
                case PLAN_AND_SERVICES_703: return "703";
                case ADDITIONAL_SERVICES_704: return "704";
                case PAYMENT_HISTORY_706: return "706";
                case LOGIN_709: return "709";
                case SET_PAPERLESS_BILLING_710: return "710";
                case PAYMENT_METHODS_711: return "711";
                case SUBMIT_PAYMENT_712: return "712";
                case AVAILABLE_PLANS_713: return "713";
                case RATE_PLAN_DETAILS_714: return "714";
                case SERVICE_CHANGE_715: return "715";
                case REMOVABLE_SOC_DETAILS_716: return "716";
                case AVAILABLE_SOCS_717: return "717";
                case AVAILABLE_SOC_DETAILS_718: return "718";
                case ACCT_SUMMARY_719: return "719";
                case BILLING_SUMMARY_720: return "720";
                case ADDITIONAL_SERVICES_721: return "721";
                case PLAN_AND_SERVICES_722: return "722";
                case SERVICE_LINES_723: return "723";
                case PENDING_CHANGES_724: return "724";
                case LOGIN_725: return "725";
                case REGISTRATION_FROM_DEVICE_727: return "727";
                case SAVE_STORED_PAYMENT_728: return "728";
                case EASYPAY_MANAGE_729: return "729";
                case PAYMENT_CARD_LOOKUP_730: return "730";
                case VESTA_TAX_731: return "731";
                case VESTA_PAYMENT_732: return "732";
                case COUPON_REFILL_733: return "733";
                case MANUAL_PAYMENT_734: return "734";
                case ACCT_SUMMARY_735: return "735";
                case BILLING_SUMMARY_736: return "736";
                case PAH_REGISTRATION_737: return "737";
                case EASYPAY_LOOKUP_738: return "738";
                case ADDITIONAL_SERVICES_739: return "739";
                case SERVICE_LINES_740: return "740";
                case MULTI_USAGE_BUCKETS_741: return "741";
                case VESTA_PAYMENT_METHODS_744: return "744";
                case VESTA_CC_LOOKUP_745: return "745";
                case ESP_PASSTHROUGH_746: return "746";
                case ESP_PASSTHROUGH_GET_PERMISSIONS: return "746";
                case ESP_PASSTHROUGH_GET_SERVICE_AGREEMENT: return "746";
                case ESP_PASSTHROUGH_GET_UNBILLED_USAGE: return "746";
                case METRICS_10: return "10";
                case CHECK_MSISDN_01: return "-1";
            }
            // This is reached only by a constant added to the enum without a case above.
            throw new IllegalStateException("No report number for " + this);
        }
        
        /**
         * Only these three reports are cached per input string by the three-argument makeWebCall.
         */
        public boolean canCacheWithParameters() {
            switch (this) {
                case ESP_PASSTHROUGH_GET_PERMISSIONS:
                case ESP_PASSTHROUGH_GET_SERVICE_AGREEMENT:
                case ESP_PASSTHROUGH_GET_UNBILLED_USAGE:
                    return true;
            }
            return false;
        }
        
        private boolean isParametersSensitive(String input) {
            return true;
        }
        
        /**
         * These report types return false, so repeatNetworkCall sends them at most once.
         */
        public boolean isRepeatable() {
            switch (this) {
                case SUBMIT_PAYMENT_712:
                case SERVICE_CHANGE_715:
                case VESTA_PAYMENT_732:
                case COUPON_REFILL_733:
                case MANUAL_PAYMENT_734:
                    return false;
            }
            return true;
        }
        
        public long getCachePeriod() {
            switch (this) {
                case SERVICE_LINES_723:
                case CHECK_MSISDN_01:
                    // The L suffix makes the multiplication long. In int arithmetic, 8,553,600,000
                    // would overflow.
                    return 99 * 24 * 60 * 60 * 1000L;
                case ESP_PASSTHROUGH_GET_PERMISSIONS:
                    return 60 * 60 * 1000L;
            }
            // This default is int arithmetic (900,000) widened to long, which fits safely.
            return 15 * 60 * 1000;
        }
    }	
}
