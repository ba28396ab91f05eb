package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

/**
 * Reads the Bluetooth radio for the device tests: whether it is on, and how long it has gone
 * without a connected device (the last time one was seen connected is kept in the preferences).
 */
public class BluetoothUtils {
    private static final String KEY_LAST_CONNECTION_TIME = "bluetooth_last_connection_time";

    private static final long POLL_INTERVAL_MS = 100L;

    private static final int[] PROFILES = { BluetoothProfile.HEADSET, BluetoothProfile.A2DP };

    /**
     * Whether Bluetooth is on; while the radio is turning on or off, waits up to the timeout for it
     * to settle.
     */
    public static boolean isEnabled(Context context, long timeoutMs) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        long end = SystemClock.uptimeMillis() + timeoutMs;
        while (isChanging(adapter.getState()) && SystemClock.uptimeMillis() < end) {
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                DebugLog.logException(e, BluetoothUtils.class.getSimpleName() + ".isEnabled(): Interrupted.");
                Thread.currentThread().interrupt();
                break;
            }
        }
        return adapter.isEnabled();
    }

    /**
     * Milliseconds since a device was last seen connected: 0 while one is connected; the first
     * check without a connection starts the count.
     */
    public static long getTimeSinceLastConnection(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long now = System.currentTimeMillis();
        if (isDeviceConnected()) {
            prefs.edit().putLong(KEY_LAST_CONNECTION_TIME, now).commit();
            return 0L;
        }
        long last = prefs.getLong(KEY_LAST_CONNECTION_TIME, 0L);
        if (last == 0L || last > now) {
            prefs.edit().putLong(KEY_LAST_CONNECTION_TIME, now).commit();
            return 0L;
        }
        return now - last;
    }

    private static boolean isDeviceConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        for (int profile : PROFILES) {
            if (adapter.getProfileConnectionState(profile) == BluetoothProfile.STATE_CONNECTED) {
                return true;
            }
        }
        return false;
    }

    private static boolean isChanging(int state) {
        return state == BluetoothAdapter.STATE_TURNING_ON || state == BluetoothAdapter.STATE_TURNING_OFF;
    }
}
