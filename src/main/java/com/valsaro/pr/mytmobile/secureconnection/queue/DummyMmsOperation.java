package com.valsaro.pr.mytmobile.secureconnection.queue;


import android.net.Uri;
import android.os.ConditionVariable;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.secureconnection.util.IDisposable;

/**
 * Dummy MMS operation that blocks until finishOperation() is called.
 *
 * Usage:
 *  1. Create object of this class
 *  2. Execute it to actually start the operation and enable routing
 *  3. Call finishOperation() when the operation should complete.
 */
public class DummyMmsOperation extends MmsNetworkOperation<Boolean> implements IDisposable {
    private volatile boolean result;
    private volatile boolean completed;
    /**
     * Closed at the start of onExecute and opened by finishOperation. block() holds the queue
     * thread until then.
     */
    private ConditionVariable waitForCompletion = new ConditionVariable();
    private final IOperationStartedListener listener;

    public DummyMmsOperation(Uri nodeUrl, IOperationStartedListener listener) {
        super(nodeUrl);
        this.listener = listener;
    }

    /**
     * Stops execution if the operation is still queued. Once onExecute is blocking, this releases
     * it with a false result.
     */
    @Override
    public void dispose() {
        cancel();
        finishOperation(false);
    }

    /**
     * Only the first call after onExecute starts takes effect. A call made before onExecute runs
     * is lost, because onExecute resets completed and closes the condition.
     */
    public synchronized void finishOperation(boolean result) {
        if (!completed) {
            DebugLog.i("Finishing operation " + toString());
            this.result = result;
            completed = true;
            waitForCompletion.open();
        }
    }

    @Override
    protected Boolean onExecute() {
        DebugLog.i("Executing operation " + toString());

        final long startTime = System.currentTimeMillis();
        // Reset before notifying the listener, so a finishOperation call made inside the listener
        // is not lost.
        completed = false;
        waitForCompletion.close();
        listener.onOperationStarted(this);
        // Blocks the single queue thread. Every operation queued after this one waits until
        // finishOperation is called.
        waitForCompletion.block();

        DebugLog.i("[MMS] operation execution time (without routing time): " + (System.currentTimeMillis() - startTime));

        return result;
    }

    /**
     * Listener that is called when operation is actually starting.
     */
    public interface IOperationStartedListener {
        /**
         * called when operation has actually started and MMS routing is in effect.
         * operation.finishOperation(...) must be called to complete the operation.
         * @param operation started operation
         */
        void onOperationStarted(DummyMmsOperation operation);
    }

}
