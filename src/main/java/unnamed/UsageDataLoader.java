package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valsaro.pr.mytmobile.data.UsageData;
import com.valsaro.pr.mytmobile.widget.BaseWidget;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the data usage last loaded by {@link UsageDataRefresher} (in memory and in the app's files,
 * for the SIM it was loaded for) with its update interval, load time and failure record, tells the
 * listeners and the data widgets of each new one, and starts a background refresh when a listener
 * registers and the kept usage is older than its check-back time.
 */
public final class UsageDataLoader implements ConfigSource {
    private static final String USAGE_FILE = "usage_data.ser";
    private static final String PREFS_NAME = "usage_data";
    private static final String KEY_UPDATE_INTERVAL = "update_interval_hours";
    private static final String KEY_LAST_UPDATE_TIME = "last_update_time";
    private static final String KEY_WIDGET_ENABLED = "mobile_data_widget_enabled";
    private static final String KEY_FAILURE_TIME = "failure_time";
    private static final String KEY_FAILURE_SIM = "failure_sim_number";

    private static final UsageDataLoader INSTANCE = new UsageDataLoader();

    private static UsageData usageData;
    private static boolean usageDataRead = false;

    private final List<UsageListener> listeners = new CopyOnWriteArrayList<UsageListener>();

    private UsageDataLoader() {
    }

    public static UsageDataLoader getInstance() {
        return INSTANCE;
    }

    public void addListener(UsageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (isRefreshDue()) {
            UsageDataRefresher.refreshInBackground(ConfigLoader.context());
        }
    }

    public void removeListener(UsageListener listener) {
        listeners.remove(listener);
    }

    /** The usage data last loaded for the SIM in the device, or null when there is none. */
    public static synchronized UsageData loadUsageData() {
        if (!usageDataRead) {
            usageData = (UsageData) ConfigLoader.readConfig(ConfigLoader.context(), USAGE_FILE);
            usageDataRead = true;
        }
        return usageData;
    }

    public static UsageData getConfig() {
        return loadUsageData();
    }

    public static UsageData getCachedUsageData() {
        return loadUsageData();
    }

    /** Reads the kept usage data and starts a background refresh when there is none or it is due. */
    public static void loadInitialUsageData() {
        if (isRefreshDue()) {
            UsageDataRefresher.refreshInBackground(ConfigLoader.context());
        }
    }

    /**
     * Due when there is no usage data or it is older than the server's mobile data check-back time
     * (or the usage check-back time when the server set none).
     */
    private static boolean isRefreshDue() {
        UsageData current = loadUsageData();
        if (current == null) {
            return true;
        }
        Float checkBackIn = current.getMobileDataCheckBackIn();
        if (checkBackIn == null || checkBackIn <= 0 || checkBackIn == UsageData.MOBILE_DATA_STOP_SCHEDULED_UPDATES) {
            checkBackIn = current.getCheckBackIn();
        }
        long age = System.currentTimeMillis() - getLastUpdateTime(ConfigLoader.context());
        return checkBackIn == null || age >= (long) (checkBackIn * 3600000.0F);
    }

    /** Keeps newly loaded usage data and tells the listeners and (when one is in use) the data widgets. */
    static void onUsageDataLoaded(Context context, UsageData data) {
        synchronized (UsageDataLoader.class) {
            usageData = data;
            usageDataRead = true;
        }
        ConfigLoader.writeConfig(context, USAGE_FILE, data);
        Float checkBackIn = data.getMobileDataCheckBackIn();
        prefs(context).edit()
                .putFloat(KEY_UPDATE_INTERVAL, checkBackIn != null ? checkBackIn : UsageData.MOBILE_DATA_DEFAULT_NO_SCHEDULE_UPDATE)
                .putLong(KEY_LAST_UPDATE_TIME, System.currentTimeMillis())
                .commit();
        for (UsageListener listener : INSTANCE.listeners) {
            UsageListener.dispatch(listener, INSTANCE, data);
        }
        if (prefs(context).getBoolean(KEY_WIDGET_ENABLED, false)) {
            Intent update = new Intent(BaseWidget.usageDataUpdateAction);
            update.setPackage(context.getPackageName());
            context.sendBroadcast(update);
        }
    }

    /** The saved outcome of the last usage request, or null when none is saved. */
    public static FailureRecord load(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(KEY_FAILURE_TIME)) {
            return null;
        }
        return new FailureRecord(prefs.getString(KEY_FAILURE_SIM, null), prefs.getLong(KEY_FAILURE_TIME, 0));
    }

    public static void save(Context context, FailureRecord record) {
        prefs(context).edit()
                .putLong(KEY_FAILURE_TIME, record.getTime())
                .putString(KEY_FAILURE_SIM, record.getSimNumber())
                .commit();
    }

    /**
     * The data widget's update interval in hours, as the usage server last set it:
     * {@link UsageData#MOBILE_DATA_DEFAULT_NO_SCHEDULE_UPDATE} for none,
     * {@link UsageData#MOBILE_DATA_STOP_SCHEDULED_UPDATES} to stop updates.
     */
    public static float getStoredInterval() {
        return prefs(ConfigLoader.context()).getFloat(KEY_UPDATE_INTERVAL, UsageData.MOBILE_DATA_DEFAULT_NO_SCHEDULE_UPDATE);
    }

    public static void setStoredInterval(float hours) {
        prefs(ConfigLoader.context()).edit().putFloat(KEY_UPDATE_INTERVAL, hours).commit();
    }

    public static float getUpdateInterval() {
        return getStoredInterval();
    }

    public static float getUpdateIntervalHours() {
        return getStoredInterval();
    }

    public static float getWidgetUpdateInterval() {
        return getStoredInterval();
    }

    /** When usage data was last loaded (ms), 0 when never. */
    public static long getLastUpdateTime(Context context) {
        return prefs(context).getLong(KEY_LAST_UPDATE_TIME, 0);
    }

    /** Whether the kept usage data shows a data allowance. */
    public static boolean isDataAvailable(Context context) {
        UsageData data = loadUsageData();
        return data != null && data.hasInternetData();
    }

    /** Records whether a data widget is in use; new usage data is then broadcast to the widgets. */
    public static void setWidgetEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_WIDGET_ENABLED, enabled).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
