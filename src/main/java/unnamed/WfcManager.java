/*
 * Keeps Wi-Fi calling metrics state across runs. Configuration and sync bookkeeping go into a
 * private SharedPreferences file, and unsent metrics go into a JSON array file in the app's files
 * directory. applyConfiguration stores the sync interval and sleep deadline that getStatus and
 * scheduleSync read, and setSynced moves forward the base time of the next alarm. Each metric call
 * reads the whole file, changes the array and writes it back, synchronized on the instance.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;

import com.valsaro.pr.mytmobile.wfc.intent.MetricServiceAction;
import com.valsaro.pr.mytmobile.wfc.model.Configuration;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The Wi-Fi calling metrics state: the configuration the metrics server gave (sync interval, sleep
 * until), the SIM the metrics belong to, the metrics not sent yet (in a file) and the sync alarm.
 */
public final class WfcManager {
    private static final String PREFS_NAME = "wfc_metrics";
    private static final String KEY_CONFIGURED = "configured";
    private static final String KEY_SYNC_INTERVAL = "sync_interval_ms";
    private static final String KEY_SLEEP_UNTIL = "sleep_until";
    private static final String KEY_LAST_SYNC = "last_sync";
    private static final String KEY_SIM_ID = "sim_id";
    private static final String METRICS_FILE = "wfc_metrics.json";

    /**
     * Replaced whenever a caller's application context differs from the one held, so only one
     * context's instance is kept at a time.
     */
    private static WfcManager instance;

    private final Context context;

    private WfcManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The state of the app the context belongs to (all of it is kept in the app's preferences and files). */
    public static synchronized WfcManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new WfcManager(context);
        }
        return instance;
    }

    public WfcStatus getStatus() {
        // Sleeping only while now is before the stored deadline. The default of 0 (never
        // configured, or a sleep interval of 0) means awake.
        return new WfcStatus(System.currentTimeMillis() < prefs().getLong(KEY_SLEEP_UNTIL, 0));
    }

    boolean isConfigured() {
        return prefs().getBoolean(KEY_CONFIGURED, false);
    }

    /** Keeps the server's configuration: metrics sleep for its sleep interval, and sync every sync interval. */
    void applyConfiguration(Configuration configuration) {
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs().edit()
                .putBoolean(KEY_CONFIGURED, true)
                .putLong(KEY_SYNC_INTERVAL, configuration.getSyncInterval())
                .putLong(KEY_SLEEP_UNTIL, configuration.getSleepInterval() > 0 ? now + configuration.getSleepInterval() : 0);
        // The first configuration seeds the last sync time with now, so the first alarm lands one
        // sync interval later. Later configurations keep the existing time.
        if (!prefs().contains(KEY_LAST_SYNC)) {
            editor.putLong(KEY_LAST_SYNC, now);
        }
        editor.commit();
    }

    String getSimId() {
        return prefs().getString(KEY_SIM_ID, null);
    }

    void setSimId(String simId) {
        prefs().edit().putString(KEY_SIM_ID, simId).commit();
    }

    void setSynced() {
        prefs().edit().putLong(KEY_LAST_SYNC, System.currentTimeMillis()).commit();
    }

    /** Sets the alarm that starts the next sync, a sync interval after the last one. */
    void scheduleSync() {
        // Falls back to now and to one day when nothing is stored. For example, a last sync at T
        // with an interval of 3600000 gives an alarm at T + 1 h.
        long at = prefs().getLong(KEY_LAST_SYNC, System.currentTimeMillis())
                + prefs().getLong(KEY_SYNC_INTERVAL, Configuration.getMillisPerDay());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so a
        // new call replaces the earlier alarm rather than adding one.
        PendingIntent operation = PendingIntent.getService(context, 0,
                new MetricIntentBuilder(context).build(MetricServiceAction.SYNC_DATA),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.RTC, at, operation);
    }

    synchronized void addMetric(JSONObject metric) {
        JSONArray metrics = getMetrics();
        metrics.put(metric);
        writeMetrics(metrics);
    }

    /** The metrics not sent yet, oldest first. */
    synchronized JSONArray getMetrics() {
        File file = new File(context.getFilesDir(), METRICS_FILE);
        if (!file.isFile()) {
            return new JSONArray();
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                // The buffer is sized from the file length, and the loop repeats because read may
                // return fewer bytes than asked.
                byte[] bytes = new byte[(int) file.length()];
                int read = 0;
                while (read < bytes.length) {
                    read += in.read(bytes, read, bytes.length - read);
                }
                return new JSONArray(new String(bytes, StandardCharsets.UTF_8));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // A missing file gives an empty array, and an unreadable or unparsable file is logged
            // and also treated as empty.
            DebugLog.logException(e, getClass().getSimpleName() + ".getMetrics(): Failed.");
            return new JSONArray();
        }
    }

    /** Drops the first count metrics (the ones sent). */
    synchronized void removeMetrics(int count) {
        JSONArray metrics = getMetrics();
        JSONArray rest = new JSONArray();
        // A count of 0 keeps every metric, and a count at or past the length leaves an empty
        // array. For example, with 5 stored and a count of 2, indices 2 to 4 are kept.
        for (int i = count; i < metrics.length(); i++) {
            rest.put(metrics.opt(i));
        }
        writeMetrics(rest);
    }

    private void writeMetrics(JSONArray metrics) {
        try {
            // FileOutputStream truncates the file, so each write replaces the whole stored array.
            OutputStream out = new FileOutputStream(new File(context.getFilesDir(), METRICS_FILE));
            try {
                out.write(metrics.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".writeMetrics(): Failed.");
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
