/*
 * Sends a string body to a URI through the shared SecureConnection, compressed when useGzip is
 * set, inside the retry flow of SecureNetworkOperation.
 */
package com.valsaro.pr.mytmobile.secureconnection.queue;

import android.net.Uri;

import com.valsaro.pr.mytmobile.secureconnection.RequestExecutionException;
import com.valsaro.pr.mytmobile.secureconnection.SecureConnection;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;

/**
 * Sends data to a server, optionally gzip-compressed; requires secure connection to be opened with
 * the server
 */

@SuppressWarnings("unused")
public class SecureSendDataOperation extends SecureNetworkOperation<Boolean> {

    private final Uri uri;
    private final String data;
    private final boolean useGzip;

    public SecureSendDataOperation(final Uri uri, final String data, boolean useGzip) {
        this.uri = uri;
        this.data = data;
        this.useGzip = useGzip;
    }

    @Override
    protected Boolean onExecute() throws NetworkException {
        try {
            if (useGzip) {
                SecureConnection.getInstance().executeRequestWithDataCompression(uri, data);
            } else {
                SecureConnection.getInstance().executeRequest(uri, data);
            }
        } catch (RequestExecutionException e) {
            // RequestExecutionException becomes a plain NetworkException with the same message and
            // cause. SecureNetworkOperation.execute does not treat that as the unauthorized case,
            // so it is not retried.
            throw new NetworkException(e.getMessage(), e);
        }
        // true is the only value returned; failure is reported only by exception.
        return true;
    }
}
