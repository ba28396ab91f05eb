/*
 * Immutable outcome of GpsTest, recording whether GPS was enabled when it was checked.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import java.io.Serializable;

public class GpsTest$Result implements Serializable {

    private static final long serialVersionUID = -9163749956459818517L;

    private final boolean enabled;

    public GpsTest$Result(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
