/*
 * NetworkException for a denied request that keeps the requested URL and the HTTP status. The
 * message is "Access denied: " followed by that URL.
 */
package com.valsaro.pr.mytmobile.secureconnection.network.exception;

public class AccessDeniedException extends NetworkException {
    private static final long serialVersionUID = -8246583003458009169L;

    private final String url;

    public AccessDeniedException(String requestUrl, int statusCode) {
        super("Access denied: " + requestUrl, statusCode);
        url = requestUrl;
    }

    public String getUrl() {
        return url;
    }
}
