package com.valsaro.pr.mytmobile.secureconnection.queue;


import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkOperationCancelledException;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Network operation that may succeed or fail.
 * Operation execution may be blocking and take some time.
 * @param <T> type of content to be returned.
 */
public abstract class NetworkOperation<T> {

    /**
     * Atomic, so a cancel() from any thread is seen by the queue thread.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);

    NetworkOperation() {
    }

    private boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * cancel this operation. Cancellation takes effect only
     * if operation is not started yet.
     */
    public final void cancel() {
        // There is no way to clear the flag once it is set.
        cancelled.set(true);
    }

    /**
     * execute network operation.
     * @return execution result. That may be either success with actual value
     * or exception to be thrown on call to execute result.
     */
    AsyncExecutionResult<T> execute() {
        AsyncExecutionResult result;

        try {
            // Checked once, just before onExecute. A cancel() after this point does not stop the
            // running operation.
            if (isCancelled()) {
                throw new NetworkOperationCancelledException();
            }

            DebugLog.i("Executing operation " + getClass().getSimpleName());
            final T contents = onExecute();
            // A null value from onExecute turns into an InvalidResultException failure.
            result = new AsyncExecutionResult<T>(contents);

        } catch (NetworkException e) {
            result = AsyncExecutionResult.forException(e);
        } catch (Exception e) {
            // Runtime exceptions are wrapped with an empty message and kept in the result. Errors
            // are not caught.
            result = AsyncExecutionResult.forException(new NetworkException("", e));
        }

        return result;
    }

    /**
     * Custom operation operation. Called by execute() method.
     * @return result
     * @throws NetworkException if operation fails for any reason. Exception is
     * transferred to the caller who initiated this operation.
     */
    protected abstract T onExecute() throws NetworkException;
}
