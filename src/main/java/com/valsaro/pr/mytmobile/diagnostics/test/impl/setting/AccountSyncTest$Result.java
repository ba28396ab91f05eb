/*
 * Serializable outcome of AccountSyncTest: an overall sync flag plus per-account details. enabled
 * is package-visible, so AccountSyncTest reads it directly; the accounts list is stored as given.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import java.io.Serializable;
import java.util.List;

public class AccountSyncTest$Result implements Serializable {
    private static final long serialVersionUID = 1940616002313622438L;

    private final List<AccountSyncTest$AccountInfo> accounts;
    final boolean enabled;

    public AccountSyncTest$Result(boolean enabled, List<AccountSyncTest$AccountInfo> accounts) {
        this.enabled = enabled;
        this.accounts = accounts;
    }

    public List<AccountSyncTest$AccountInfo> getAccounts() {
        return accounts;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
