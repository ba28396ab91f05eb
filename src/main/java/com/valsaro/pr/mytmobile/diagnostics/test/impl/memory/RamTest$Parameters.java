/*
 * Serialized RAM test parameter: the maximum allowed used-RAM percentage that RamTest checks.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.memory;

import java.io.Serializable;

class RamTest$Parameters implements Serializable {
    private static final long serialVersionUID = 1541506594087880417L;

    int maxRamUsage;

    private RamTest$Parameters() {
    }
}
