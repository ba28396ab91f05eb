package com.valsaro.pr.mytmobile.secureconnection;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;

/**
 * The two gzip helpers of the platform's legacy android.net.http.AndroidHttpClient, which the
 * current SDK no longer has.
 */
final class AndroidHttpClient {

    private AndroidHttpClient() {
    }

    /**
     * Asks the server for a gzip-encoded response.
     */
    static void modifyRequestToAcceptGzipResponse(final HttpRequest request) {
        request.addHeader("Accept-Encoding", "gzip");
    }

    /**
     * The entity content, unzipped when the response says it is gzip-encoded.
     */
    static InputStream getUngzippedContent(final HttpEntity entity) throws IOException {
        InputStream responseStream = entity.getContent();
        if (responseStream == null) {
            return null;
        }
        Header header = entity.getContentEncoding();
        if (header != null && header.getValue() != null && header.getValue().contains("gzip")) {
            responseStream = new GZIPInputStream(responseStream);
        }
        return responseStream;
    }
}
