package com.valsaro.pr.mytmobile.secureconnection.queue;

/**
 * Provides operation result to the caller.
 * @param <T> type of result
 */
public interface IOperationResultListener<T> {
    /**
     * Called once per operation on the queue's worker thread, with either a value or an exception.
     */
    void onOperationCompleted(AsyncExecutionResult<T> executionResult);
}
