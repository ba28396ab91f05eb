package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Context;

import com.valsaro.pr.mytmobile.connection.MobileDataUsageOperation;
import com.valsaro.pr.mytmobile.connection.MobileDataUsageOperation$ServerSideException;
import com.valsaro.pr.mytmobile.connection.exception.NetworkUnavailableException;
import com.valsaro.pr.mytmobile.data.UsageData;
import com.valsaro.pr.mytmobile.secureconnection.queue.NetworkOperationQueue;

/**
 * Loads the data usage from the usage server with {@link MobileDataUsageOperation} (through the
 * network queue) and hands it to {@link UsageDataLoader}; tells whether a load is running. A server
 * refusal pauses further loads for the usage check-back time (12 h).
 */
public final class UsageDataRefresher {
    private static final long SERVER_FAILURE_PAUSE = 12 * 60 * 60 * 1000L;

    private static volatile boolean loading = false;

    private UsageDataRefresher() {
    }

    public static boolean isLoading() {
        return loading;
    }

    public static void setLoading(boolean isLoading) {
        loading = isLoading;
    }

    /**
     * Loads the usage data now (blocking; not on the UI thread).
     *
     * @return true when new usage data was loaded
     * @throws NetworkUnavailableException when there is no data connection
     */
    public static boolean refresh(Context context) throws NetworkUnavailableException {
        setLoading(true);
        try {
            if (!UsageData.isUpdateRequred()) {
                return false;
            }
            ConnectionPreparer.prepare(context);
            UsageData data = (UsageData) NetworkOperationQueue.getInstance().execute(new MobileDataUsageOperation());
            ConnectionState.setUnavailable(false);
            UsageData.setOperationFailed(false, 0);
            UsageDataLoader.onUsageDataLoaded(context.getApplicationContext(), data);
            return true;
        } catch (Exception e) {
            // the queue passes the operation's NetworkException on undeclared
            if (e instanceof NetworkUnavailableException) {
                ConnectionState.setUnavailable(true);
                throw (NetworkUnavailableException) e;
            }
            ConnectionState.setUnavailable(false);
            if (e instanceof MobileDataUsageOperation$ServerSideException) {
                UsageData.setOperationFailed(true, SERVER_FAILURE_PAUSE);
            }
            DebugLog.logException(e, UsageDataRefresher.class.getSimpleName() + ".refresh(): Failed.");
            return false;
        } finally {
            setLoading(false);
        }
    }

    /** Starts a load on a background thread unless one is running. */
    static void refreshInBackground(final Context context) {
        if (isLoading()) {
            return;
        }
        setLoading(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    refresh(context);
                } catch (NetworkUnavailableException e) {
                    DebugLog.logInfo(UsageDataRefresher.class.getSimpleName() + ".refreshInBackground(): No data connection.");
                }
            }
        }, UsageDataRefresher.class.getSimpleName()).start();
    }
}
