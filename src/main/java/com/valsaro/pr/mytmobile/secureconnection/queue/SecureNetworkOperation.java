/*
 * Runs a network operation and, when it fails with UnauthorizedException, retries it behind a
 * fresh handshake. execute first calls the inherited execute, and only the unauthorized case
 * enters retryOperation; any other NetworkException result is returned unchanged. retryOperation
 * drives a HandshakeWrappedNetworkOperation, which runs a HandshakeOperation before each attempt
 * and routes onExecute back to this owner. After MAX_RETRY_ATTEMPTS unauthorized failures the
 * caller gets a RetryAttemptsExceededException.
 */
package com.valsaro.pr.mytmobile.secureconnection.queue;

import com.valsaro.pr.mytmobile.secureconnection.content.exception.HandshakeFailedException;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.UnauthorizedException;

/**
 * Base operation implementation for operations required to establish secure connection with the server. Implements
 * additional hierarchisation over retried operations - in case if retry times out, then exception will be
 * delivered
 * to the caller
 */

public abstract class SecureNetworkOperation<T> extends NonMmsNetworkOperation<T> {

    /**
     * With 2, two unauthorized failures in a row end the loop: attempt 0 fails and the count
     * becomes 1, then attempt 1 fails and the count becomes 2, so the loop exits.
     */
    private static final int MAX_RETRY_ATTEMPTS = 2;

    final class HandshakeWrappedNetworkOperation extends NonMmsNetworkOperation {

        final SecureNetworkOperation owner;

        HandshakeWrappedNetworkOperation(final SecureNetworkOperation owner) {
            this.owner = owner;
        }

        @Override
        AsyncExecutionResult execute() {
            // A false handshake result becomes a NetworkException wrapping
            // HandshakeFailedException. A NetworkException thrown by get() is turned into a failed
            // result instead of escaping.
            final AsyncExecutionResult<Boolean> result = new HandshakeOperation().execute();
            AsyncExecutionResult finalResult;
            try {
                finalResult = result.get() ? super.execute()
                        : AsyncExecutionResult.forException(new NetworkException("",
                        new HandshakeFailedException()));
            } catch (NetworkException e) {
                finalResult = AsyncExecutionResult.forException(e);
            }
            return finalResult;
        }

        @Override
        protected Object onExecute() throws NetworkException {
            return owner.onExecute();
        }
    }

    private AsyncExecutionResult<T> retryOperation() {
        final NetworkOperation operation = new HandshakeWrappedNetworkOperation(this);
        int attemptNumber = 0;
        AsyncExecutionResult result;
        do {
            try {
                result = operation.execute();
                // Rethrowing lets the catch clauses sort the failure: UnauthorizedException loops
                // again, and any other NetworkException is returned at once.
                result.rethrowExceptionIfAny();
                return result;
            } catch (UnauthorizedException e) {
                ++attemptNumber;
            } catch (NetworkException e) {
                return AsyncExecutionResult.forException(e);
            }
        } while (attemptNumber < MAX_RETRY_ATTEMPTS);
        return AsyncExecutionResult
                .forException(new RetryAttemptsExceededException("retry attempts exceeded for "
                        + operation.getClass().getSimpleName()));
    }

    @SuppressWarnings("unchecked")
    @Override
    AsyncExecutionResult<T> execute() {
        AsyncExecutionResult<T> result = super.execute();
        if (!result.success()) {
            try {
                result.rethrowExceptionIfAny();
            } catch (UnauthorizedException e) {
                result = retryOperation();
            } catch (NetworkException e) {
                // just skip
            }
        }
        return result;
    }
}
