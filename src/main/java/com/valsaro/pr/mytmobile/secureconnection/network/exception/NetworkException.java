/*
 * Base checked exception for the network layer that carries an HTTP status code beside the message
 * and optional cause. Constructors that take no status code store -1. A caller can therefore tell
 * an unknown status from a real one by checking getStatusCode() for -1 before using it.
 */
package com.valsaro.pr.mytmobile.secureconnection.network.exception;

/**
 * Base network exception
 */
public class NetworkException extends Exception {
    private static final long serialVersionUID = -6778375031458006946L;

    private final int statusCode;

    public NetworkException(String detailMessage) {
        super(detailMessage);
        statusCode = -1;
    }

    public NetworkException(String detailMessage, int statusCode) {
        super(detailMessage);
        this.statusCode = statusCode;
    }

    public NetworkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        statusCode = -1;
    }

    public NetworkException(String detailMessage, Throwable throwable, int statusCode) {
        super(detailMessage, throwable);
        this.statusCode = statusCode;
    }

    /**
     * HTTP status code that resulted in this exception.
     * @return return status code -1 if unknown
     */
    public int getStatusCode() {
        return statusCode;
    }
}
