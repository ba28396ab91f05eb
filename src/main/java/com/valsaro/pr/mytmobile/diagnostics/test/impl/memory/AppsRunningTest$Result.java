/*
 * Immutable serializable pair of counts produced by AppsRunningTest: running app processes and
 * counted services. Both are set once in the constructor and exposed only through getters.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.memory;

import java.io.Serializable;

public class AppsRunningTest$Result implements Serializable {
    private static final long serialVersionUID = -4655055879017590802L;

    private final int appsCount;
    private final int servicesCount;

    AppsRunningTest$Result(int appsCount, int servicesCount) {
        this.appsCount = appsCount;
        this.servicesCount = servicesCount;
    }

    public int getAppsCount() {
        return appsCount;
    }

    public int getServicesCount() {
        return servicesCount;
    }
}
