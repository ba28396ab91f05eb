package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

/** Switches the Bluetooth radio on or off from the Bluetooth result screen. */
public final class BluetoothSettings {
    private BluetoothSettings() {
    }

    /**
     * Turns Bluetooth on or off; a device without Bluetooth, or a change the system refuses, is
     * logged and left undone.
     */
    public static void setEnabled(Context context, boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            DebugLog.d(BluetoothSettings.class.getSimpleName() + ".setEnabled(): No Bluetooth.");
            return;
        }
        try {
            boolean started = enabled ? adapter.enable() : adapter.disable();
            if (!started) {
                DebugLog.d(BluetoothSettings.class.getSimpleName() + ".setEnabled(): Refused.");
            }
        } catch (SecurityException e) {
            DebugLog.logException(e, BluetoothSettings.class.getSimpleName() + ".setEnabled(): Failed.");
        }
    }
}
