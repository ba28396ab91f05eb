/*
 * Lists installed apps and shows details, with uninstall and clear-cache actions, for the one
 * picked. onCreate registers a package receiver, replaces the static adapter and starts
 * FetchAppDataTask, which fills and sorts that adapter in the background and attaches it when
 * done; the ViewSwitcher flips between list and details. The selection, package-change and
 * details-change flags are static and reachable through static accessors, so they outlive any one
 * activity instance. onResume reconciles them: it refreshes the details and returns to the list
 * when the selected package is gone. onDestroy unregisters the receiver.
 */
package com.valsaro.pr.mytmobile.ui;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.selfhelp.R;

import java.util.ArrayList;

import unnamed.AppInfo;
import unnamed.AppListAdapter;
import unnamed.AppUtils;
import unnamed.Analytics;
import unnamed.ClearCacheListener;
import unnamed.ConnectionDialog;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.PackageChangeReceiver;
import unnamed.UninstallListener;
import unnamed.Wildcard;

public class ApplicationSupportActivity extends ListActivity {

    /**
     * Static, so shared by every instance of this activity and replaced on each onCreate.
     */
    private static AppListAdapter ENV_ADAPTER;
    private static AppInfo SELECTED_APP;
    /**
     * Read in onResume but changed only through setDetailsChanged.
     */
    private static boolean DETAILS_CHANGED;
    private static boolean PACKAGE_CHANGED = false;

    private ViewSwitcher viewSwitcher;
    private ImageView appIcon;
    private TextView appName;
    private TextView appVersion;
    private LinearLayout uninstallPluginContainer;

    /**
     * Bound to this activity but registered on the application context, so onDestroy must
     * unregister it or it outlives the screen.
     */
    private BroadcastReceiver PACKAGE_RECEIVER =
            new PackageChangeReceiver(this);

    static class FetchAppDataTask extends
            AsyncTask<Boolean, Void, ArrayList<AppInfo>> {
        final ApplicationSupportActivity activity;
        final AppListAdapter adapter;

        FetchAppDataTask(ApplicationSupportActivity activity) {
            this.activity = activity;
            // Captures the static adapter at construction, so onCreate must assign ENV_ADAPTER
            // first. If a later onCreate replaces it, this task keeps its own reference.
            this.adapter = getAdapter();
        }

        @Override
        protected ArrayList<AppInfo> doInBackground(Boolean... params) {
            ArrayList<AppInfo> appList = null;
            try {
                appList = AppUtils.getInstalledApps(activity);
                // Fills and sorts this task's adapter off the main thread. The adapter is attached
                // to the list only in onPostExecute.
                adapter.setApps(appList);
                adapter.sort();
                appList = adapter.getApps();
            } catch (Exception e) {
                DebugLog
                        .logException(
                                e,
                                "ApplicationSupportActivity.FetchAppDataTask.doInBackground(): Failed.");
                // null signals failure to onPostExecute, which then shows the connection dialog
                // instead of the list.
                appList = null;
            }
            return appList;
        }

        @Override
        protected void onPostExecute(ArrayList<AppInfo> appList) {
            try {
                if (appList != null) {
                    // Runs on the main thread, where attaching the adapter and swapping progress
                    // for content is allowed.
                    activity.setListAdapter(adapter);
                    activity.showProgress(false);
                } else {
                    ConnectionDialog.show(activity, true);
                }
            } catch (Exception e) {
                DebugLog
                        .logException(
                                e,
                                "ApplicationSupportActivity.FetchAppDataTask.onPostExecute(): Failed.");
            }
        }
    }

    /**
     * Read by FetchAppDataTask's constructor; null until the first onCreate.
     */
    public static AppListAdapter getAdapter() {
        return ENV_ADAPTER;
    }

    public static AppInfo setSelectedApp(AppInfo app) {
        SELECTED_APP = app;
        return app;
    }

    /**
     * Gives other classes access to the private updateDetails.
     */
    public static void refreshDetails(ApplicationSupportActivity activity) {
        activity.updateDetails();
    }

    public static boolean setDetailsChanged(boolean value) {
        DETAILS_CHANGED = value;
        return value;
    }

    public static ViewSwitcher getViewSwitcher(ApplicationSupportActivity activity) {
        return activity.viewSwitcher;
    }

    public static AppInfo getSelectedApp() {
        return SELECTED_APP;
    }

    /**
     * Setting true makes the next onResume recheck the selected package.
     */
    public static boolean setPackageChanged(boolean value) {
        PACKAGE_CHANGED = value;
        return value;
    }

    public static TextView getAppNameView(ApplicationSupportActivity activity) {
        return activity.appName;
    }

    /**
     * Reads SELECTED_APP directly; onListItemClick sets it and onResume checks it before calling.
     */
    private void updateDetails() {
        // Update application details
        appIcon.setBackgroundDrawable(SELECTED_APP.getIcon());
        appName.setText(SELECTED_APP.getName());
        appName.setTag(SELECTED_APP.getPackageName());
        appVersion.setText(SELECTED_APP.getVersion());

        // Update uninstall button
        setupUninstallPlugin(SELECTED_APP.hasUpdates());
    }

    private void registerPackageReceiver(boolean b) {
        try {
            if (b) {
                IntentFilter intent = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
                intent.addAction(Intent.ACTION_PACKAGE_INSTALL);
                intent.addAction(Intent.ACTION_PACKAGE_REMOVED);
                // Package broadcasts carry a package: data URI, so without this scheme the filter
                // would match none of them.
                intent.addDataScheme("package");
                AccessApplication.getContext().registerReceiver(PACKAGE_RECEIVER, intent);
            } else {
                // Unregistering a receiver that was never registered throws
                // IllegalArgumentException, which the catch logs.
                AccessApplication.getContext().unregisterReceiver(PACKAGE_RECEIVER);
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".listenApplicationsState(): Failed.");
        }
    }

    private void setupUninstallPlugin(boolean setupForApplicationUpdates) {
        // The container is cleared first, so repeated calls replace the button rather than
        // stacking another one.
        try {
            // Create plugin
            uninstallPluginContainer.removeAllViews();
            UninstallListener listener = new UninstallListener(this);
            // Apps with updates get the uninstall-updates label, and others get the plain
            // uninstall label.
            String title =
                    setupForApplicationUpdates
                            ? getString(R.string.app_support_details_uninstall_updates)
                            : getString(R.string.app_support_details_uninstall);
            Wildcard plugin = new Wildcard(null, title, listener, Wildcard.TYPE_ACTION, null);
            View pluginView = plugin.createView(this, Wildcard.STYLE_DEFAULT);

            // Add plugin to layout
            if (pluginView != null) {
                uninstallPluginContainer.addView(pluginView);
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".setupUninstallPlugin(): Failed.");
        }
    }

    /**
     * Exactly one of the progress and content views is visible after each call.
     */
    final void showProgress(boolean show) {
        View progress = findViewById(R.id.app_support_progress);
        View content = findViewById(R.id.app_support_content);
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
        content.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // A child index above 0 means the details view is shown. Back returns to the list and
        // clears the selection, so onResume stops refreshing it.
        if (viewSwitcher.getDisplayedChild() > 0) {
            setSelectedApp(null);
            viewSwitcher.showPrevious();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.application_support);
        try {
            // Register package receiver
            registerPackageReceiver(true);

            // Create env adapter
            ENV_ADAPTER = new AppListAdapter(R.layout.application_support_item);

            // Initialise view instances
            appIcon = (ImageView) findViewById(R.id.app_support_app_icon);
            appName = (TextView) findViewById(R.id.app_support_app_name);
            appVersion = (TextView) findViewById(R.id.app_support_app_version);
            viewSwitcher = (ViewSwitcher) findViewById(R.id.app_support_view_switcher);
            LinearLayout clearCachePluginContainer =
                    (LinearLayout) findViewById(R.id.app_support_clear_cache_plugin_container);

            uninstallPluginContainer = (LinearLayout) findViewById(R.id.app_support_uninstall_plugin_container);

            // Clear cache listener and plugin setup
            ClearCacheListener clearCacheListener = new ClearCacheListener(this);
            Wildcard clearCachePlugin =
                    new Wildcard(null, getString(R.string.app_support_details_clear_cache), clearCacheListener,
                            Wildcard.TYPE_ACTION, null);
            View clearCachePluginView = clearCachePlugin.createView(this, Wildcard.STYLE_DEFAULT);
            // The clear-cache action is built once here, while the uninstall action is rebuilt for
            // each selected app.
            clearCachePluginContainer.addView(clearCachePluginView);

            // Run task to fetch app data
            showProgress(true);
            // The Boolean argument is not read by doInBackground; progress stays visible until
            // onPostExecute succeeds.
            new FetchAppDataTask(this).execute(true);
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onCreate(): Failed.");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, mirroring the registration in onCreate.
        registerPackageReceiver(false);
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        try {
            // The position indexes the static adapter, which is the one the task attached unless
            // onCreate has since replaced it.
            SELECTED_APP = (AppInfo) getAdapter().getItem(position);
            updateDetails();
            viewSwitcher.showNext();
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onListItemClick(): Failed.");
        }
    }

    @Override
    protected void onResume() {
        try {
            Analytics.activityResumed();

            if (SELECTED_APP != null) {
                updateDetails();
            }

            // Cleared before handling, so one package change is processed only once.
            if (PACKAGE_CHANGED) {
                PACKAGE_CHANGED = false;

                // When the selected package was uninstalled, the user goes back to the list.
                // DETAILS_CHANGED is then read without being cleared here.
                if (SELECTED_APP != null) {
                    // Return to application list if selected package is no longer present
                    if (!AppUtils.isPackageInstalled(this, SELECTED_APP.getPackageName())) {
                        setSelectedApp(null);
                        viewSwitcher.showPrevious();
                    }

                    // Update application details if needed
                    if (DETAILS_CHANGED) {
                        updateDetails();
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onResume(): Failed.");
        }
        // super.onResume runs last, after the state checks, even when one of them threw.
        super.onResume();
    }

    /**
     * Takes a View as click handlers do. The name button selects sort order 1 and the date button
     * 2; other ids are ignored.
     */
    public void onSortOrderToggled(View v) {
        try {
            switch (v.getId()) {
                case R.id.app_support_sort_by_name:
                    ENV_ADAPTER.setSortOrder(1);
                    break;
                case R.id.app_support_sort_by_date:
                    ENV_ADAPTER.setSortOrder(2);
                    break;
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onSortOrderToggled(): Failed.");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop are paired for Analytics with this activity.
        Analytics.activityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.activityStopped(this);
    }

}
