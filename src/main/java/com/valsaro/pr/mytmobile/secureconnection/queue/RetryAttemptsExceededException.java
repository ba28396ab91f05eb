/*
 * NetworkException with a caller-supplied message for when every retry of an operation has failed;
 * its status code is -1.
 */
package com.valsaro.pr.mytmobile.secureconnection.queue;

import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;

/**
 * thrown if all operation retries fail.
 */
public class RetryAttemptsExceededException extends NetworkException {
    private static final long serialVersionUID = 1L;

    public RetryAttemptsExceededException(String message) {
        super(message);
    }
}
