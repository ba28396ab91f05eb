/*
 * Operation that posts a string to a URI through the secure connection and returns the response
 * text. A RequestExecutionException is rewrapped as a NetworkException whose message names the
 * URI, and the queue hands that to the caller as a failure.
 */
package com.valsaro.pr.mytmobile.secureconnection.queue;

import android.net.Uri;

import com.valsaro.pr.mytmobile.secureconnection.RequestExecutionException;
import com.valsaro.pr.mytmobile.secureconnection.SecureConnection;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;

/**
 * Post some data to the server and process result.
 */
public class PostDataWithResponseOperation extends SecureNetworkOperation<String> {
    private final Uri uri;
    private final String data;

    public PostDataWithResponseOperation(Uri uri, String data) {
        this.uri = uri;
        this.data = data;
    }

    @Override
    protected String onExecute() throws NetworkException {
        try {
            return SecureConnection.getInstance().downloadText(uri, data);
        } catch (RequestExecutionException e) {
            throw new NetworkException("network operation on " + uri + " failed", e );
        }
    }
}
