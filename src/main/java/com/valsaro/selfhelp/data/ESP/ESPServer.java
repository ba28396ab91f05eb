package com.valsaro.selfhelp.data.ESP;

import com.valsaro.selfhelp.Config;
import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.data.DataCache;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.RequestHandler;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.utils.MMSRoutingUtils;
import com.valsaro.selfhelp.utils.Utils;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

/**
 * Fetches the user's own unbilled usage and prepaid service agreement straight from the ESP-lite
 * server, without the NMC report 746 pass-through. The URL is the configured ESP server URL
 * (MyAccountPersistence.getESPServerUrl) followed by the API path of an ApiId. The reply is the
 * same XML that report 746 returns in serverResponse, and it is handed back as text for
 * UnbilledUsageParser and SubscriberAgreementParser. Replies are cached per API for 15 minutes.
 */
public class ESPServer {

    /**
     * Query parameters shared by every ESP call of this app.
     */
    private static final String CHANNEL_PARAMETERS = "channelId=HANDSET&applicationId=MYACCOUNT";
    private static final String UNBILLED_USAGE_API = "/rest/usage/usage/unbilledusage?service=usage&operation=unbilledusage&" + CHANNEL_PARAMETERS;
    private static final String SERVICE_AGREEMENT_API = "/rest/subscriber/subscriber/serviceagreement?service=subscriber&operation=serviceagreement&" + CHANNEL_PARAMETERS;

    private final RequestHandler mParent;
    /**
     * Values are the raw XML replies, each stored with an absolute expiry time.
     */
    private final DataCache<ApiId, String> mCache = new DataCache<ApiId, String>();

    public ESPServer(RequestHandler parent) {
        this.mParent = parent;
    }

    public void clearCache() {
        mCache.clearCache();
    }

    /**
     * Drops the replies that feed dataType. Types not listed clear nothing.
     */
    public void clearCache(DataObject.DataObjectType dataType) {
        switch (dataType) {
            case BILL_SUMMARY_DATA:
                // The prepaid bill summary is built from the prepaid usage and agreement.
                mCache.clearData(ApiId.PREPAID_UNBILLED_USAGE);
                mCache.clearData(ApiId.PREPAID_SUBSCRIBER_AGREEMENT);
                break;
            case CURRENT_ACTIVITY_DATA:
                mCache.clearData(ApiId.PREPAID_UNBILLED_USAGE);
                mCache.clearData(ApiId.FLEXPAY_UNBILLED_USAGE);
                mCache.clearData(ApiId.POSTPAID_UNBILLED_USAGE);
                mCache.clearData(ApiId.POSTPAID_UNBILLED_USAGE_DATA_ONLY);
                break;
            case PLAN_AND_SERVICES_DATA:
                // Plans and services read the agreement and the usage of every account type.
                mCache.clearCache();
                break;
        }
    }

    public String requestPrepaidSubscriberAgreeement() throws DataException {
        return requestData(ApiId.PREPAID_SUBSCRIBER_AGREEMENT);
    }

    public String requestPrepaidUnbilledUsage() throws DataException {
        return requestData(ApiId.PREPAID_UNBILLED_USAGE);
    }

    public String requestFlexpayUnbilledUsage() throws DataException {
        return requestData(ApiId.FLEXPAY_UNBILLED_USAGE);
    }

    public String requestPostpaidUnbilledUsage() throws DataException {
        return requestData(ApiId.POSTPAID_UNBILLED_USAGE);
    }

    public String requestPostpaidUnbilledUsageDataOnly() throws DataException {
        return requestData(ApiId.POSTPAID_UNBILLED_USAGE_DATA_ONLY);
    }

    /**
     * Serves a reply from the cache while it is fresh, otherwise downloads and caches it. The
     * reply's ESP status is not checked here; the parsers do that.
     */
    private String requestData(ApiId apiId) throws DataException {
        mCache.clearExpiredData();
        String data = mCache.getData(apiId);
        if (data == null) {
            data = downloadData(apiId);
            mCache.setData(apiId, System.currentTimeMillis() + Config.NETWORK_CACHE_INTERVAL, data);
        }
        return data;
    }

    private String downloadData(ApiId apiId) throws DataException {
        try {
            String data = repeatNetworkCall(getUrl(apiId));
            // Counted once per metric key, as NMCServer does for its reports.
            if (mParent.mMetricKey != null) {
                Metrics.addTransactionCounterMetric(mParent.mMetricKey, "Count");
                mParent.mMetricKey = null;
            }
            return data;
        }
        catch (DataException e) {
            mParent.reportNetworkError(e, apiId.name(), "Download-ESP");
            throw e;
        }
        catch (Exception e) {
            mParent.reportNetworkError(e, apiId.name(), "Download-ESP");
            throw new DataException(e, -1);
        }
    }

    /**
     * Base URL and API path are joined as they stand, as DebugActivity.getESPUrl does. The base
     * is read on each call, so a server change applies to the next request.
     */
    private static String getUrl(ApiId apiId) {
        return MyAccountPersistence.getESPServerUrl() + apiId.getApiUrl();
    }

    /**
     * The HTTP GET is repeated until the server returns a non-empty body, with the same rules as
     * NMCServer: a failure is retried every 3 seconds until 22 seconds have passed, and an MMS
     * routing failure (-8) ends at once.
     */
    private String repeatNetworkCall(String urlString) throws Exception {
        String response = null;
        long startTime = System.currentTimeMillis();
        mParent.mExceptionCount = 0;
        do {
            try {
                MMSRoutingUtils.startMMSRouting(urlString);
                response = httpGet(urlString);
                // An empty body counts as a failure with code -7.
                if (Utils.isEmpty(response)) {
                    throw new DataException(-7);
                }
            }
            catch (Exception e) {
                if ((e instanceof DataException) && (((DataException) e).getErrorCode() == -8)) {
                    throw e;
                }
                mParent.mExceptionCount++;
                if (System.currentTimeMillis() - startTime > RequestHandler.NETWORK_RETRY_WINDOW) {
                    throw e;
                }
                Utils.sleep(RequestHandler.NETWORK_RETRY_WAIT);
            }
        }
        while (Utils.isEmpty(response));
        return response;
    }

    /**
     * One GET with the configured HTTP timeout for both the connection and each read. A status of
     * 300 or above throws HttpResponseException.
     */
    private static String httpGet(String urlString) throws Exception {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            int timeout = (int) Math.min(MyAccountPersistence.getHTTPTimeout(), Integer.MAX_VALUE);
            HttpParams httpparams = httpclient.getParams();
            httpparams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
            httpparams.setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);

            HttpGet request = new HttpGet(urlString);
            request.setHeader("Accept", "*/*");

            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            return httpclient.execute(request, responseHandler);
        }
        finally {
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * The ESP-lite APIs this class calls. Each one is the ESP path and query appended to the ESP
     * server URL; the subscriber is the one the request comes from, so no MSISDN is sent.
     */
    public enum ApiId {
        PREPAID_UNBILLED_USAGE,
        FLEXPAY_UNBILLED_USAGE,
        POSTPAID_UNBILLED_USAGE,
        POSTPAID_UNBILLED_USAGE_DATA_ONLY,
        PREPAID_SUBSCRIBER_AGREEMENT;

        /**
         * The path and query, starting with "/". The usage types match the ones NMCParser sends
         * through report 746 for the same account type.
         */
        public String getApiUrl() {
            switch (this) {
                case PREPAID_UNBILLED_USAGE:
                    return UNBILLED_USAGE_API + "&accountType=PREPAID";
                case FLEXPAY_UNBILLED_USAGE:
                    return UNBILLED_USAGE_API + "&accountType=FLEXPAY&usageType=VOICE&usageType=MESSAGES&usageType=REALTIMEDATA";
                case POSTPAID_UNBILLED_USAGE:
                    return UNBILLED_USAGE_API + "&accountType=POSTPAID&usageType=VOICE&usageType=MESSAGES&usageType=DATA&usageType=REALTIMEDATA";
                case POSTPAID_UNBILLED_USAGE_DATA_ONLY:
                    return UNBILLED_USAGE_API + "&accountType=POSTPAID&usageType=DATA&usageType=REALTIMEDATA";
                case PREPAID_SUBSCRIBER_AGREEMENT:
                    return SERVICE_AGREEMENT_API + "&accountType=PREPAID";
            }
            throw new IllegalStateException("No API path for " + this);
        }
    }
}
