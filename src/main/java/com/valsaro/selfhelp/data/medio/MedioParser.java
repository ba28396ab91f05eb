package com.valsaro.selfhelp.data.medio;

import com.valsaro.selfhelp.Config;
import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.data.DataCache;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.RequestHandler;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.OffersData;
import com.valsaro.selfhelp.utils.MMSRoutingUtils;
import com.valsaro.selfhelp.utils.Utils;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the offers feed from the Medio channel URL (MyAccountPersistence.getMedioServerUrl) with
 * a GET, Basic authentication and "Accept: application/json", as the debug screen's Medio
 * operation does. The reply is a JSON object of this form:
 *
 * <pre>
 * {"offers":[{"offerId":"...","title":"...","shortDescription":"...","targetUri":"..."}, ...]}
 * </pre>
 *
 * Each entry of "offers" with a non-blank offerId becomes one OffersData offer, in feed order. A
 * missing title, shortDescription or targetUri gives "". A reply without "offers" has no offers.
 * The reply text is cached for 15 minutes.
 */
public class MedioParser {

    private static final String KEY_OFFERS = "offers";
    private static final String KEY_OFFER_ID = "offerId";
    private static final String KEY_TITLE = "title";
    private static final String KEY_SHORT_DESCRIPTION = "shortDescription";
    private static final String KEY_TARGET_URI = "targetUri";

    /**
     * Placeholder credentials, the same as the debug screen's.
     */
    private static final String MEDIO_USERNAME = "MEDIO_USERNAME";
    private static final String MEDIO_PASSWORD = "MEDIO_PASSWORD";

    private final RequestHandler mParent;
    /**
     * Keyed by the feed URL, so a server change does not serve the old server's offers.
     */
    private final DataCache<String, String> mCache = new DataCache<String, String>();

    public MedioParser(RequestHandler parent) {
        mParent = parent;
    }

    public void clearCache() {
        mCache.clearCache();
    }

    /**
     * Adds the feed's offers to data. A failed download throws DataException -1 (or the routing
     * code -8), and a reply that is not the JSON above throws -2.
     */
    public void requestOffersData(OffersData data) throws DataException {
        String urlString = MyAccountPersistence.getMedioServerUrl();
        mCache.clearExpiredData();
        String cached = mCache.getData(urlString);
        String response = cached;
        if (response == null) {
            response = downloadOffers(urlString);
        }

        try {
            JSONObject json = new JSONObject(response);
            JSONArray offers = json.optJSONArray(KEY_OFFERS);
            if (offers != null) {
                for (int i = 0; i < offers.length(); i++) {
                    JSONObject offer = offers.optJSONObject(i);
                    // The offer id is the key under which shown offers are remembered, so an
                    // offer without one is skipped.
                    if (offer != null && Utils.isNotBlank(offer.optString(KEY_OFFER_ID))) {
                        data.addOffer(offer.optString(KEY_OFFER_ID),
                                offer.optString(KEY_TITLE),
                                offer.optString(KEY_SHORT_DESCRIPTION),
                                offer.optString(KEY_TARGET_URI));
                    }
                }
            }
        }
        catch (JSONException e) {
            Metrics.addErrorMetric("Medio Data Missing", null, 0, mParent.sCurrentRequestType, e, null);
            throw new DataException(e, -2);
        }

        // Cached only once it has parsed, so a bad reply is fetched again next time.
        if (cached == null) {
            mCache.setData(urlString, System.currentTimeMillis() + Config.NETWORK_CACHE_INTERVAL, response);
        }
    }

    private String downloadOffers(String urlString) throws DataException {
        try {
            String response = loadOffersFromNetwork(urlString);
            if (Utils.isEmpty(response)) {
                throw new DataException(-7);
            }
            return response;
        }
        catch (DataException e) {
            mParent.reportNetworkError(e, null, "Download-Medio");
            throw e;
        }
        catch (Exception e) {
            mParent.reportNetworkError(e, null, "Download-Medio");
            throw new DataException(e, -1);
        }
    }

    private static String loadOffersFromNetwork(String urlString) throws Exception {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            // With AuthScope.ANY the credentials are given to any host and port that asks.
            UsernamePasswordCredentials loginCredential = new UsernamePasswordCredentials(MEDIO_USERNAME, MEDIO_PASSWORD);
            httpclient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY), loginCredential);

            int timeout = (int) Math.min(MyAccountPersistence.getHTTPTimeout(), Integer.MAX_VALUE);
            HttpParams httpparams = httpclient.getParams();
            httpparams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
            httpparams.setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);

            HttpUriRequest httpMessage = new HttpGet(urlString);
            httpMessage.setHeader("Accept", "application/json");

            // Routing is started before the request is sent.
            MMSRoutingUtils.startMMSRouting(urlString);

            // The body is returned only for status codes below 300; any other status throws.
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            return httpclient.execute(httpMessage, responseHandler);
        }
        finally {
            httpclient.getConnectionManager().shutdown();
        }
    }
}
