/*
 * Immutable outcome of DataRoamingTest, recording whether data roaming was on when the setting was
 * read.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import java.io.Serializable;

public class DataRoamingTest$Result implements Serializable {

    private static final long serialVersionUID = -7873177725702447563L;

    private final boolean enabled;

    public DataRoamingTest$Result(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
