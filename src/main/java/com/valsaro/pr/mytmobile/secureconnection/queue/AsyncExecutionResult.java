package com.valsaro.pr.mytmobile.secureconnection.queue;

import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;

/**
 * Represents execution result of asynchronous network operation.
 * @param <T> type of result
 */
public final class AsyncExecutionResult<T> {
    private final T result;
    private final NetworkException operationException;

    /**
     * normal execution result
     * @param result result
     */
    AsyncExecutionResult(T result) {
        // A null result becomes an InvalidResultException, so success() is false and get() throws.
        // A successful result is therefore never null.
        this(result, result != null ? null : new InvalidResultException());
    }

    /**
     * Create execution result
     * @param result result
     * @param exception exception (if any) or null
     */
    private AsyncExecutionResult(T result, NetworkException exception) {
        this.result = result;
        this.operationException = exception;
    }

    /**
     * The result is always null here. With a null exception, this would read as success with a
     * null value.
     */
    static <T> AsyncExecutionResult<T> forException(final NetworkException networkException) {
        return new AsyncExecutionResult<>(null, networkException);
    }

    /**
     * get execution result
     * @return result if there was no exceptions during operation execution
     * @throws NetworkException if operation execution failed with an exception
     */
    public T get() throws NetworkException {
        rethrowExceptionIfAny();

        return result;
    }

    /**
     * Rethrows the same stored instance each time, so repeated get() calls throw the same object.
     */
    void rethrowExceptionIfAny() throws NetworkException {
        if (operationException != null) {
            throw operationException;
        }
    }

    /**
     * operation finished with no exceptions
     * @return true if operation executed without issues
     */
    public boolean success() {
        return operationException == null;
    }
}
