/*
 * Singleton that keeps one app configuration for the process in static fields, read lazily from a
 * file on first use, and refreshes it from the server with at most one request at a time.
 * addListener is the trigger: it registers the listener, then calls load when nothing is kept or
 * the kept copy is stale. load queues the operation, and onLoaded receives its result. onLoaded
 * validates the result, replaces the kept configuration, writes it to the file and dispatches it
 * to every listener.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Context;

import com.valsaro.pr.mytmobile.connection.ApplicationConfigOperation;
import com.valsaro.pr.mytmobile.data.ApplicationConfig;
import com.valsaro.pr.mytmobile.secureconnection.queue.AsyncExecutionResult;
import com.valsaro.pr.mytmobile.secureconnection.queue.IOperationResultListener;
import com.valsaro.pr.mytmobile.secureconnection.queue.NetworkOperationQueue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads the app configuration (billboards, wildcards, check-back times) from the configuration
 * server with {@link ApplicationConfigOperation} and keeps it (in memory and in the app's files). A
 * load starts when a listener registers and the kept configuration is older than its check-back
 * time (hours); the listeners are told of each new configuration.
 */
public final class ApplicationConfigLoader implements ConfigSource {
    private static final String CONFIG_FILE = "application_config.ser";
    private static final ApplicationConfigLoader INSTANCE = new ApplicationConfigLoader();

    private static ApplicationConfig config;
    /**
     * This flag records that the file was already tried, so a missing file (config still null) is
     * not reread on every call.
     */
    private static boolean configRead = false;

    /**
     * The list is copy-on-write, so onLoaded can iterate it while listeners are added or removed
     * on other threads.
     */
    private final List<UsageListener> listeners = new CopyOnWriteArrayList<UsageListener>();
    /**
     * This flag stays set while a request is in flight, which keeps a second request from being
     * started.
     */
    private final AtomicBoolean loading = new AtomicBoolean(false);

    private ApplicationConfigLoader() {
    }

    public static ApplicationConfigLoader getInstance() {
        return INSTANCE;
    }

    /** The app configuration last loaded, or null when none has been loaded yet. */
    public static synchronized ApplicationConfig getConfig() {
        if (!configRead) {
            config = (ApplicationConfig) ConfigLoader.readConfig(ConfigLoader.context(), CONFIG_FILE);
            configRead = true;
        }
        return config;
    }

    public void addListener(UsageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        ApplicationConfig current = getConfig();
        // The check-back time is in hours. With 0.5, (long) (0.5 * 3,600,000) = 1,800,000 ms, so a
        // configuration stamped 40 minutes (2,400,000 ms) ago is reloaded. A check-back of 0
        // reloads on every call, and a null listener still triggers the check.
        if (current == null || System.currentTimeMillis() - current.getTimeStamp() >= (long) (current.getCheckbackin() * 3600000.0F)) {
            load(ConfigLoader.context());
        }
    }

    public void removeListener(UsageListener listener) {
        listeners.remove(listener);
    }

    @SuppressWarnings("unchecked")
    private void load(Context context) {
        // Only the caller that flips the flag from false to true goes on; every other caller
        // returns at once.
        if (!loading.compareAndSet(false, true)) {
            return;
        }
        try {
            ConnectionPreparer.prepare(context);
            NetworkOperationQueue.getInstance().execute(new ApplicationConfigOperation(), new IOperationResultListener<Object>() {
                @Override
                public void onOperationCompleted(AsyncExecutionResult<Object> result) {
                    onLoaded(result);
                }
            });
        } catch (Exception e) {
            // The flag is cleared when queuing fails; otherwise no later load could ever start.
            loading.set(false);
            DebugLog.logException(e, getClass().getSimpleName() + ".load(): Failed.");
        }
    }

    private void onLoaded(AsyncExecutionResult<Object> result) {
        // The flag is cleared before the result is read, so even a failed result lets the next
        // addListener retry.
        loading.set(false);
        try {
            ApplicationConfig newConfig = (ApplicationConfig) result.get();
            // Any exception from get, the cast or validate skips the steps below, so the kept
            // configuration and the listeners stay as they were.
            newConfig.validate();
            // This takes the same lock as the static synchronized getConfig, so a reader sees
            // config and configRead change together.
            synchronized (ApplicationConfigLoader.class) {
                config = newConfig;
                configRead = true;
            }
            // The file is written so that getConfig in a later process starts from this copy.
            ConfigLoader.writeConfig(ConfigLoader.context(), CONFIG_FILE, newConfig);
            for (UsageListener listener : listeners) {
                UsageListener.dispatch(listener, this, newConfig);
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onLoaded(): Loading the app configuration failed.");
        }
    }
}
