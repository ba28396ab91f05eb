package com.valsaro.pr.mytmobile.secureconnection.network.exception;

/**
 * Network operation was scheduled, but cancelled prior to execution.
 */
public class NetworkOperationCancelledException extends NetworkException {
    private static final long serialVersionUID = -4110007540993504339L;

    /**
     * Thrown by NetworkOperation.execute when cancel() ran before the operation started.
     */
    public NetworkOperationCancelledException() {
        super("operation was cancelled");
    }
}
