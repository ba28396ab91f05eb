/*
 * Serialized limit on running apps, which AppsRunningTest checks when validating and scoring.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.memory;

import java.io.Serializable;

class AppsRunningTest$Parameters implements Serializable {
    private static final long serialVersionUID = -7853672948876491855L;

    int maxRunningApps;

    private AppsRunningTest$Parameters() {
    }
}
