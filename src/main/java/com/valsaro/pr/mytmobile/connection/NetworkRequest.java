/*
 * Runs one prepared Apache HTTP request synchronously and returns the response body as text in a
 * NetworkResponse. execute is the public entry point. It first rejects the call if a conflicting
 * package is reported, then runs ConnectionPreparer, and then checks that an active network is
 * connected. Only after those checks does it call executeOperation. executeOperation opens a new
 * DefaultHttpClient for each call, treats 4xx/5xx statuses and empty bodies as failures, and
 * always releases the entity and shuts the client down. executeChecked first looks up a
 * caller-supplied code and may fail before any network access. Instances come only from
 * NetworkRequest$Builder.
 */
package com.valsaro.pr.mytmobile.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.connection.exception.ConflictApkException;
import com.valsaro.pr.mytmobile.connection.exception.InvalidServerResponseException;
import com.valsaro.pr.mytmobile.connection.exception.NetworkUnavailableException;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;
import com.valsaro.selfhelp.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

import unnamed.ConflictApkChecker;
import unnamed.ConnectionPreparer;
import unnamed.DeviceInfo2;
import unnamed.NetworkResponse;

public class NetworkRequest {
    private final HttpUriRequest request;

    NetworkRequest(HttpUriRequest request) {
        this.request = request;
    }

    /**
     * Performs the HTTP exchange. The locals are declared before the try so that the finally block
     * can clean up whatever was created before a failure.
     */
    private NetworkResponse executeOperation() throws Exception {
        HttpClient httpClient = null;
        HttpEntity httpEntity = null;
        String content = null;
        String statusLine = null;
        int statusCode = -1;

        try {
            httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            // Sets a 10000 ms limit on establishing the connection and a separate 10000 ms limit
            // on waiting for data from the socket.
            httpParams.setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT,
                    10000);
            httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT,
                    10000);
            DebugLog.debug(getClass().getSimpleName() +
                    ".executeOperation(): Trying to connect to "
                    + request.getURI().toString());

            HttpResponse response = httpClient.execute(request);

            statusCode = response.getStatusLine().getStatusCode();
            // Any status from 400 to 599 counts as failure. For example, 404 throws here, while
            // 200 or 304 go on to read the body.
            if (statusCode >= HttpStatus.SC_BAD_REQUEST && statusCode <= 599) {
                throw new NetworkException("Operation failed with status code: "
                        + statusCode + ". Reason: " + response.getStatusLine().getReasonPhrase());
            }

            httpEntity = response.getEntity();

            // If the response has no entity, getEntity returns null and this call throws. The
            // catch below logs that exception and rethrows it.
            InputStream httpStream = httpEntity.getContent();
            statusLine = response.getStatusLine().toString();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int ch;
            // Copies the stream one byte at a time until end of stream, which read signals with
            // -1.
            while ((ch = httpStream.read()) != -1) {
                byteArrayOutputStream.write(ch);
            }
            // Decodes the bytes with the platform default charset. An empty result fails even when
            // the status was successful.
            content = byteArrayOutputStream.toString();
            if (TextUtils.isEmpty(content)) {
                throw new InvalidServerResponseException("Empty response");
            }
            DebugLog.debug(getClass().getSimpleName() +
                    ".executeOperation(): Gets status line:\n" + statusLine
                    + "\nGets response:\n" + content);
        } catch (Exception e) {
            DebugLog.error(e, getClass().getSimpleName() + " failed with exception " + e.getMessage());
            // Rethrows the original exception. execute then wraps it in a NetworkException.
            throw e;
        } finally {
            // Runs on both success and failure. Consuming the entity finishes reading it, and
            // shutting down the connection manager closes the client created for this call.
            if (httpEntity != null) {
                try {
                    httpEntity.consumeContent();
                } catch (IOException e) {
                    DebugLog.error(e, getClass().getSimpleName() + " consumeContent failed" +
                            " in finally.");
                    e.printStackTrace();
                }
            }
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        return new NetworkResponse(
                content, statusCode, statusLine);
    }

    /**
     * The conflict check and the connectivity check sit outside the try below. Their exceptions
     * therefore reach the caller unwrapped, while every exception from executeOperation arrives as
     * a NetworkException carrying the original as its cause.
     */
    public NetworkResponse execute() throws NetworkException {
        if (ConflictApkChecker.isConflictApkInstalled()) {
            throw new ConflictApkException();
        }
        ConnectionPreparer.prepare(AccessApplication.getInstance());
        ConnectivityManager connectivityManager = (ConnectivityManager) AccessApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Fails when there is no active network, or when the active network is unavailable or not
        // connected. The message comes from a string resource.
        if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected()) {
            String emessage = AccessApplication.getInstance().getString(R.string.data_connection_no_data_connection);
            DebugLog.error("Sorry, no data connection is available in NetworkRequest");
            throw new NetworkUnavailableException(emessage);
        }
        try {
            return executeOperation();
        } catch (Exception e) {
            DebugLog.logException(e);
            throw new NetworkException("exception during execute operation " + getClass().getName
                    (), e);
        }
    }

    /**
     * Asks DeviceInfo2 for an error message resource for responseCode. Any value other than
     * NO_ERROR throws that message without sending the request; otherwise the call proceeds as
     * execute.
     */
    public NetworkResponse executeChecked(int responseCode) throws NetworkException {
        int emessageResId = DeviceInfo2.getErrorMessageResId(responseCode);
        if (emessageResId != DeviceInfo2.NO_ERROR) {
            throw new NetworkException(AccessApplication.getInstance().getString(emessageResId));
        }

        return execute();
    }
}
