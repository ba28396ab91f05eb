package com.valsaro.pr.mytmobile.diagnostics.apptracker;

import java.io.Serializable;

/**
 * An installed app as the app tracker knows it: its package name and label.
 */
public class App implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String packageName;
    private final String label;

    public App(String packageName, String label) {
        this.packageName = packageName;
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }
}
