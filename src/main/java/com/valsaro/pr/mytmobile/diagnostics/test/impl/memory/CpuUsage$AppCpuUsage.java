/*
 * Serializable per-app CPU entry with package name, label and usage value; Gson maps the JSON key
 * "package" onto packageName, because package can't be a Java field name.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.memory;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CpuUsage$AppCpuUsage implements Serializable {
    private static final long serialVersionUID = 4659721471652394458L;

    @SerializedName("package")
    String packageName;
    String label;
    int cpu;

    public int getCpu() {
        return cpu;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }
}
