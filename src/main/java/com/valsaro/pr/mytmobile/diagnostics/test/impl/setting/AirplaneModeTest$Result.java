/*
 * Final, immutable serializable holder for whether airplane mode was on when AirplaneModeTest ran.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import java.io.Serializable;

public final class AirplaneModeTest$Result implements Serializable {
    private static final long serialVersionUID = -5740469552570952439L;

    private final boolean enabled;

    AirplaneModeTest$Result(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
