/*
 * Runs network operations one at a time on a single worker thread, in submission order, through
 * one process-wide instance. Each operation is wrapped in an adapter that calls its execute(). The
 * blocking execute waits for the result and rethrows its NetworkException to the caller. The
 * listener form returns at once and hands the AsyncExecutionResult to the listener on the worker
 * thread.
 */
package com.valsaro.pr.mytmobile.secureconnection.queue;

import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Asynchronous queue of network operations that are executed in the order they were put to the queue.
 * Only a single operation is executed at a time.
 */
public final class NetworkOperationQueue {
    private static final NetworkOperationQueue QUEUE = new NetworkOperationQueue();

    private final ExecutorService executor;

    private NetworkOperationQueue() {
        // A single thread gives the one-at-a-time order; an operation that blocks delays every
        // later one.
        executor = Executors.newSingleThreadExecutor();
    }

    public static NetworkOperationQueue getInstance() {
        return QUEUE;
    }

    /**
     * Blocks the caller until the operation finishes. If it is called from the worker thread, it
     * waits on its own queue forever.
     */
    public <T> T execute(NetworkOperation<T> operation) {
        // Every throwable raised below, including the result's NetworkException, is rethrown
        // unchanged by sneakyThrow. Callers thus receive a checked NetworkException that this
        // signature does not declare.
        try {
            final NetworkOperationAdapter<T> adapter = new NetworkOperationAdapter<>(operation);
            final Future<AsyncExecutionResult<T>> future = executor.submit(adapter);

            try {
                final AsyncExecutionResult<T> executionResult = future.get();
                // Throws the operation's stored NetworkException if there is one; otherwise it
                // returns the value.
                return executionResult.get();
            } catch (NetworkException e) {
                throw e;
            } catch (Exception e) {
                // Interruption or an ExecutionException from the future is wrapped into a
                // NetworkException.
                throw new NetworkException("Network operation execution failed", e);
            }
        } catch (Throwable undeclared) {
            // NetworkException is passed to the caller without being declared
            throw sneakyThrow(undeclared);
        }
    }

    public <T> void execute(NetworkOperation<T> operation, IOperationResultListener<T> listener) {
        final AsyncNetworkOperationAdapter<T> operationAdapter = new AsyncNetworkOperationAdapter<>(operation, listener);
        executor.execute(operationAdapter);
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }

    static final class AsyncNetworkOperationAdapter<T> implements Runnable {
        private final NetworkOperation<T> operation;
        private final IOperationResultListener<T> operationListener;

        AsyncNetworkOperationAdapter(NetworkOperation<T> operation, IOperationResultListener<T> operationListener) {
            this.operation = operation;
            this.operationListener = operationListener;
        }

        @Override
        public void run() {
            AsyncExecutionResult<T> result;

            try {
                // Turns an unchecked failure that escapes execute() into a failed result, so the
                // listener still receives one.
                result = operation.execute();
            } catch (Exception e) {
                result = AsyncExecutionResult.forException(new NetworkException("Network operation execution failed", e));
            }

            // Runs on the worker thread, so a slow listener holds up every queued operation.
            operationListener.onOperationCompleted(result);
        }
    }

    static final class NetworkOperationAdapter<T> implements Callable<AsyncExecutionResult<T>> {
        private final NetworkOperation<T> operation;

        NetworkOperationAdapter(NetworkOperation<T> operation) {
            this.operation = operation;
        }

        @Override
        public AsyncExecutionResult<T> call() {
            return operation.execute();
        }
    }
}
