/*
 * Holds maxUptime, the limit in seconds that DeviceUptimeTest compares with the time since boot.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import java.io.Serializable;

class DeviceUptimeTest$Parameters implements Serializable {

    private static final long serialVersionUID = -1027793109416334817L;

    long maxUptime;

    private DeviceUptimeTest$Parameters() {
    }
}
