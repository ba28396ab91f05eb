/*
 * NetworkException created by AsyncExecutionResult when an operation returns null, so a null value
 * counts as a failure.
 */
package com.valsaro.pr.mytmobile.secureconnection.queue;

import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;

public class InvalidResultException extends NetworkException {
    private static final long serialVersionUID = 1L;

    public InvalidResultException() {
        super("null result is invalid");
    }
}
