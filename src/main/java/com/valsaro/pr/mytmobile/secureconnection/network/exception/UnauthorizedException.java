/*
 * NetworkException for an unauthorized request. The two message-only constructors set the URL to
 * an empty string and leave the status at -1. The URL-and-status constructor records both and
 * appends the URL to the message.
 */
package com.valsaro.pr.mytmobile.secureconnection.network.exception;

public class UnauthorizedException extends NetworkException {
    private static final long serialVersionUID = 8958995394444098979L;

    private final String url;

    public UnauthorizedException() {
        super("Unauthorized access");
        url = "";
    }

    public UnauthorizedException(String message) {
        super(message);
        url = "";
    }

    public UnauthorizedException(String requestUrl, int statusCode) {
        super("Unauthorized access: " + requestUrl, statusCode);
        url = requestUrl;
    }

    public String getUrl() {
        return url;
    }
}
