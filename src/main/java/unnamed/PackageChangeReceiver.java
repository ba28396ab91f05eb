/*
 * Reacts to package broadcasts for the App Support screen. It raises the package-changed flag and
 * reads the package name from the intent data. It adds or refreshes the package in the shared list
 * adapter when AppUtils still lists it, and removes it otherwise. When the change concerns the
 * selected app, it replaces that app with freshly read info and flags the details as changed. All
 * of this state sits in static members of ApplicationSupportActivity.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valsaro.pr.mytmobile.ui.ApplicationSupportActivity;

/**
 * Keeps the App Support list and the selected app up to date when a package is installed, updated or removed.
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    private final ApplicationSupportActivity activity;

    public PackageChangeReceiver(ApplicationSupportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Set before any check, so even a broadcast without a package name counts as a change.
            ApplicationSupportActivity.setPackageChanged(true);
            Uri data = intent.getData();
            // The package name is the scheme-specific part of the data URI; for example,
            // "package:com.example.app" gives "com.example.app".
            String packageName = data != null ? data.getSchemeSpecificPart() : null;
            if (packageName == null) {
                return;
            }

            // update the list
            AppListAdapter adapter = ApplicationSupportActivity.getAdapter();
            if (adapter != null) {
                // A package that AppUtils does not list drops out of the adapter; a listed one is
                // put in again with fresh info.
                if (AppUtils.isListedPackage(activity, packageName)) {
                    adapter.putApp(AppUtils.getAppInfo(activity, packageName));
                } else {
                    adapter.removeApp(packageName);
                }
                adapter.notifyDataSetChanged();
            }

            // the selected app changed: take its new state for the details
            AppInfo selected = ApplicationSupportActivity.getSelectedApp();
            if (selected != null && packageName.equals(selected.getPackageName())) {
                // The info is read again rather than taken from the list step. If the read returns
                // null, the old selection and the details flag stay as they were.
                AppInfo app = AppUtils.getAppInfo(activity, packageName);
                if (app != null) {
                    ApplicationSupportActivity.setSelectedApp(app);
                    ApplicationSupportActivity.setDetailsChanged(true);
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onReceive(): Failed.");
        }
    }
}
