/*
 * Serializable CPU usage snapshot: a total value plus a list of per-app entries. getApps returns
 * the live mutable list, not a copy.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.memory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CpuUsage implements Serializable {
    private static final long serialVersionUID = -1237497558025712570L;

    int total;
    final List<CpuUsage$AppCpuUsage> apps = new ArrayList<>();

    public List<CpuUsage$AppCpuUsage> getApps() {
        return apps;
    }

    public int getTotal() {
        return total;
    }
}
