/*
 * Signals that NetworkRequest found no connected active network before sending anything.
 */
package com.valsaro.pr.mytmobile.connection.exception;

import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;

public class NetworkUnavailableException extends NetworkException {

    public NetworkUnavailableException(String message) {
        super(message);
    }
}
