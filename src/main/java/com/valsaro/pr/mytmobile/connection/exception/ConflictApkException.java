/*
 * Signals that NetworkRequest.execute refused to run because a conflicting package is installed.
 */
package com.valsaro.pr.mytmobile.connection.exception;

import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;

public class ConflictApkException extends NetworkException {
    public ConflictApkException() {
        super("Conflict apk");
    }
}
