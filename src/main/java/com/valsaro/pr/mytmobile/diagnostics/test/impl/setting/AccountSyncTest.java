/*
 * Diagnostic test that warns when automatic account sync is on. createResult groups sync adapter
 * authorities by account type. For each account on the device it checks whether any of those
 * authorities syncs automatically, and resolves the authenticator app's label through
 * findAppLabel. The per-account flags are OR-ed into one value, which counts only when master sync
 * is enabled, and that value picks WARNING or SUCCESS and the message. The test takes no
 * parameters.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.content.pm.PackageManager;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResultActivityInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AccountSyncResultActivity;
import com.valsaro.selfhelp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BaseTest;
import unnamed.SettingsReader;

public class AccountSyncTest extends BaseTest {
    public AccountSyncTest(Context context) {
        super(context);
    }

    /**
     * Uses the first authenticator whose type matches the account and returns its app label. If
     * that package can't be found, its package name is used instead; if no authenticator matches,
     * the fixed fallback string is returned.
     */
    private String findAppLabel(PackageManager packageManager,
            AuthenticatorDescription[] authDescs, Account account) {
        String appLabel = "default.package";

        for (AuthenticatorDescription authDesc : authDescs) {
            if (authDesc.type.equals(account.type)) {
                try {
                    appLabel = packageManager.getApplicationInfo(authDesc.packageName, 0)
                            .loadLabel(packageManager).toString();
                } catch (PackageManager.NameNotFoundException ex) {
                    appLabel = authDesc.packageName;
                    DebugLog.error(ex);
                }
                break;
            }
        }

        return appLabel;
    }

    @Override
    protected void validateParameters(TestParameters params) {
    }

    @Override
    protected TestResult createResult() {
        AccountManager accountManager = AccountManager.get(getContext());
        Account[] accounts = accountManager.getAccounts();

        // Maps each account type to every authority a sync adapter declares for it, so each
        // account checks only the authorities that apply to its type. For example, two adapters
        // for type X with authorities a and b give X -> [a, b].
        Map<String, List<String>> authorities2Accounts = new HashMap<>();
        for (SyncAdapterType syncType : ContentResolver.getSyncAdapterTypes()) {
            if (authorities2Accounts.containsKey(syncType.accountType)) {
                authorities2Accounts.get(syncType.accountType).add(syncType.authority);
            } else {
                List<String> authorities = new ArrayList<>();
                authorities.add(syncType.authority);
                authorities2Accounts.put(syncType.accountType, authorities);
            }
        }

        PackageManager packageManager = getContext().getPackageManager();
        AuthenticatorDescription[] authDescs = accountManager.getAuthenticatorTypes();
        boolean syncEnabled = false;
        List<AccountSyncTest$AccountInfo> accountInfo = new ArrayList<>(accounts.length);
        for (Account account : accounts) {
            boolean accountSyncEnabled = false;
            if (authorities2Accounts.containsKey(account.type)) {
                for (String authority : authorities2Accounts.get(account.type)) {
                    // Stops at the first authority with automatic sync on, since one is enough to
                    // mark the account.
                    if (ContentResolver.getSyncAutomatically(account, authority)) {
                        accountSyncEnabled = true;
                        break;
                    }
                }
            }

            syncEnabled = syncEnabled || accountSyncEnabled;

            String appLabel = findAppLabel(packageManager, authDescs, account);

            accountInfo.add(new AccountSyncTest$AccountInfo(account.type, appLabel, accountSyncEnabled));
        }

        // With master sync off, the overall flag is false even if accounts have automatic sync
        // enabled; the per-account flags in accountInfo keep their own values.
        AccountSyncTest$Result result =
                new AccountSyncTest$Result(SettingsReader.isMasterSyncEnabled() ? syncEnabled : false, accountInfo);

        // Enabled sync maps to WARNING and disabled sync to SUCCESS; the same flag picks the
        // message string.
        return new TestResult(
                result.enabled ? TestStatus.WARNING : TestStatus.SUCCESS,

                getContext().getString(result.enabled ? R.string.sync_enabled : R.string.sync_disabled), getTestId(),
                result, getTestInfo());
    }

    @Override
    public TestInfo getTestInfo() {
        return new TestInfo(
                new TestResultActivityInfo(AccountSyncResultActivity.class, true),
                R.string.account_sync_test_label, R.string.account_sync_test_description);
    }
}
