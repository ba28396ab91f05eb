/*
 * NetworkException with a fixed message for when waiting for MMS routing takes too long; its
 * inherited status code is -1.
 */
package com.valsaro.pr.mytmobile.secureconnection.network.exception;

public class RoutingTimeoutException extends NetworkException {
    private static final long serialVersionUID = 1336303915758348599L;

    public RoutingTimeoutException() {
        super("timeout was exceeded error while waiting for MMS routing");
    }
}
