/*
 * NetworkException for an unexpected HTTP status. The code goes into the message and into its own
 * field, while the inherited getStatusCode() stays -1.
 */
package com.valsaro.pr.mytmobile.secureconnection.network.exception;

public class ServerFailureException extends NetworkException {
    private static final long serialVersionUID = -8246583003458009169L;

    private final int httpStatusCode;

    public ServerFailureException(int httpResponseCode) {
        super("wrong HTTP status code: " + httpResponseCode);
        httpStatusCode = httpResponseCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
