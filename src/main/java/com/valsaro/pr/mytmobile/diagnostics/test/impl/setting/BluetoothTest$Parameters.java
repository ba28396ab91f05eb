/*
 * Threshold for BluetoothTest: the longest allowed gap since the last connection, compared after
 * dividing the measured time by 1000.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import java.io.Serializable;

class BluetoothTest$Parameters implements Serializable {

    private static final long serialVersionUID = 8759220132249304261L;

    int maxTimeWithoutConnection;

    private BluetoothTest$Parameters() {
    }
}
