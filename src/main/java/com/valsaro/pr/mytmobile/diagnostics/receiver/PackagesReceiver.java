/*
 * Turns package added, removed and replaced broadcasts into service intents that carry the
 * affected package name.
 */
package com.valsaro.pr.mytmobile.diagnostics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.ServiceIntentFactory;

public class PackagesReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        // During an update the system also sends removed and added broadcasts with EXTRA_REPLACING
        // set. Those are skipped, so an update is reported once through the replaced branch rather
        // than as a removal plus an install.
        if (!replacing || Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            String action = intent.getAction();
            // The data is a package: URI, so dropping the scheme leaves the bare package name.
            String packageName = intent.getDataString().substring("package:".length());
            ServiceIntentFactory intentFactory = new ServiceIntentFactory(context);
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                Intent appRemovedIntent = intentFactory.createAppRemovedIntent(packageName);
                context.startService(appRemovedIntent);
            } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                Intent appAddedIntent = intentFactory.createAppInstalledIntent(packageName);
                context.startService(appAddedIntent);
            } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                Intent appUpdatedIntent = intentFactory.createAppUpdatedIntent(packageName);
                context.startService(appUpdatedIntent);
            }
        }
    }
}
