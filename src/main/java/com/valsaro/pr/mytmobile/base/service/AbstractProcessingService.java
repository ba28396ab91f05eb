package com.valsaro.pr.mytmobile.base.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

/**
 * A started service that hands each start intent, one at a time, to its {@link IntentProcessor} on a
 * worker thread and reports when every intent received so far has been processed.
 */
public abstract class AbstractProcessingService extends Service {

    /**
     * Does the work of the service for one start intent.
     */
    public interface IntentProcessor {
        void process(Intent intent) throws UnknownActionException;
    }

    private IntentProcessor processor;

    private HandlerThread workerThread;

    private Handler workerHandler;

    private int pending;

    /**
     * Builds the processor when the service is created; by default the one {@link #getProcessor()} gives.
     */
    protected IntentProcessor createProcessor() {
        return getProcessor();
    }

    protected IntentProcessor getProcessor() {
        throw new IllegalStateException(getClass().getName() + " has no processor");
    }

    /**
     * Called on the worker thread when no start intent is left to process.
     */
    public void onProcessingComplete() {
    }

    /**
     * Called on the worker thread when no start intent is left to process, after
     * {@link #onProcessingComplete()}.
     */
    public void onProcessingFinished() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        processor = createProcessor();
        workerThread = new HandlerThread(getClass().getSimpleName());
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                processIntent((Intent) msg.obj);
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (this) {
            pending++;
        }
        workerHandler.sendMessage(workerHandler.obtainMessage(startId, intent));
        return START_NOT_STICKY;
    }

    private void processIntent(Intent intent) {
        try {
            if (intent != null) {
                processor.process(intent);
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".processIntent(): Failed.");
        }
        boolean done;
        synchronized (this) {
            pending--;
            done = pending == 0;
        }
        if (done) {
            onProcessingComplete();
            onProcessingFinished();
        }
    }

    @Override
    public void onDestroy() {
        workerThread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
