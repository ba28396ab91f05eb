/*
 * Collects a URL, an HTTP method, headers and an optional body, then turns them into an Apache
 * HttpGet or HttpPost wrapped in a NetworkRequest. Callers start from get or post. The constructor
 * at once fills the header list with diagnostic headers when the debug setting allows it.
 * addHeaders and setBody can then be chained, and build is called last. Each build call creates a
 * fresh request object from the builder's current state.
 */
package com.valsaro.pr.mytmobile.connection;

import android.net.ConnectivityManager;

import com.valsaro.pr.mytmobile.AccessApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.DebugSettings;

public final class NetworkRequest$Builder {
    private final String url;
    private final NetworkRequest$Builder$RequestType requestType;
    /**
     * The constructor replaces this immutable empty list with a mutable ArrayList through
     * initHeaders. addHeaders relies on that, because addAll on the empty list itself would throw.
     */
    private List<Header> headers = Collections.emptyList();
    private HttpEntity entity;

    private NetworkRequest$Builder(final NetworkRequest$Builder$RequestType requestType, final String url) {
        this.requestType = requestType;
        this.url = url;

        initHeaders();
    }

    public static NetworkRequest$Builder get(final String url) {
        return new NetworkRequest$Builder(NetworkRequest$Builder$RequestType.GET, url);
    }

    public static NetworkRequest$Builder post(final String url) {
        return new NetworkRequest$Builder(NetworkRequest$Builder$RequestType.POST, url);
    }

    /**
     * Builds a new list, which stays empty unless DebugSettings enables request headers. The
     * headers go in a fixed order. If any step throws, the headers added before it are kept, the
     * rest are skipped, and the error is only logged. For example, an exception from the WiFi
     * lookup leaves five headers.
     */
    private void initHeaders() {
        List<Header> headers = new ArrayList<>();
        if (DebugSettings.isRequestHeadersEnabled()) {
            try {
                headers.add(new BasicHeader("AppVersion",
                        AccessApplication.getAppVersion()));
                headers.add(new BasicHeader("PID",
                        Integer.toString(android.os.Process.myPid())));
                headers.add(new BasicHeader("TID",
                        Integer.toString(android.os.Process.myTid())));
                headers.add(new BasicHeader("Created",
                        Long.toString(System.currentTimeMillis())));
                headers.add(new BasicHeader("OperationId",
                        UUID.randomUUID().toString()));
                // Asks the application's ConnectivityManager for the WiFi network's state. If this
                // chain throws, only the WiFiState header is lost.
                android.net.NetworkInfo.State wifiState =
                        AccessApplication.getConnectivityManager().getNetworkInfo(
                                ConnectivityManager.TYPE_WIFI).getState();
                headers.add(new BasicHeader("WiFiState",
                        wifiState.toString()));
            } catch (Exception e) {
                DebugLog.error(e, getClass().getSimpleName() +
                        ".getRequestHeaders(): Failed.");
            }
        }

        this.headers = headers;
    }

    /**
     * Appends after the diagnostic headers, so the caller's headers follow them in the order
     * given.
     */
    public NetworkRequest$Builder addHeaders(final List<Header> headers) {
        this.headers.addAll(headers);
        return this;
    }

    /**
     * Wraps the byte array as the request entity. build attaches it only for POST, so a GET built
     * from this builder carries no body.
     */
    public NetworkRequest$Builder setBody(final byte[] body) {
        entity = new ByteArrayEntity(body);
        return this;
    }

    public NetworkRequest build() {
        final HttpUriRequest httpRequest;
        switch (requestType) {
            case POST:
                final HttpPost httpPost = new HttpPost(url);
                if (entity != null) {
                    httpPost.setEntity(entity);
                }
                httpRequest = httpPost;
                break;
            // Covers GET, the only other RequestType value.
            default:
                httpRequest = new HttpGet(url);
        }
        // Converts the list to an array in list order and sets it as the request's header set.
        httpRequest.setHeaders(headers.toArray(new Header[headers.size()]));
        return new NetworkRequest(httpRequest);
    }
}
