/*
 * Immutable serializable record of one device account for the sync result: its account type, the
 * label of the app that authenticates it, and whether any of its authorities syncs automatically.
 * The constructor takes appLabel before syncEnabled.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import java.io.Serializable;

public class AccountSyncTest$AccountInfo implements Serializable {
    private static final long serialVersionUID = 7520985304724035970L;

    private final String type;
    private final boolean syncEnabled;
    private final String appLabel;

    AccountSyncTest$AccountInfo(String type, String appLabel, boolean syncEnabled) {
        this.type = type;
        this.syncEnabled = syncEnabled;
        this.appLabel = appLabel;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getType() {
        return type;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }
}
