/*
 * Signals that the server's response could not be used. For example, NetworkRequest throws it when
 * the body is empty.
 */
package com.valsaro.pr.mytmobile.connection.exception;

import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;

public class InvalidServerResponseException extends NetworkException {
    public InvalidServerResponseException(String message) {
        super(message);
    }

    public InvalidServerResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
