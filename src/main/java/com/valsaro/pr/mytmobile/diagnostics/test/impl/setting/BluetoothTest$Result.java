/*
 * Immutable outcome of BluetoothTest: whether Bluetooth was on, and the time since the last
 * connection already divided by 1000, in the same unit as maxTimeWithoutConnection.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import java.io.Serializable;

public class BluetoothTest$Result implements Serializable {

    private static final long serialVersionUID = 1801081730240180745L;

    private final boolean enabled;
    private final long timeSinceLastConnection;

    public BluetoothTest$Result(boolean enabled, long timeSinceLastConnection) {
        this.enabled = enabled;
        this.timeSinceLastConnection = timeSinceLastConnection;
    }

    public long getTimeSinceLastConnection() {
        return timeSinceLastConnection;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
