package com.valsaro.pr.mytmobile.diagnostics.apptracker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valsaro.pr.mytmobile.diagnostics.database.DatabaseException;
import com.valsaro.pr.mytmobile.diagnostics.database.HistoryDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of installed apps in the diagnostics database and records each app added or
 * removed as a {@link PackageEvent}.
 */
public class AppTracker {

    private final Context context;

    private final HistoryDatabase database;

    public AppTracker(Context context) {
        this.context = context.getApplicationContext();
        database = HistoryDatabase.getInstance(context);
    }

    /**
     * Takes the apps installed now as the known ones, the first time only.
     */
    public void initialize() throws DatabaseException {
        if (database.getAppCount() == 0) {
            List<App> apps = new ArrayList<App>();
            for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
                apps.add(new App(info.packageName, loadLabel(info.packageName)));
            }
            database.setApps(apps);
        }
    }

    public void onAppInstalled(String packageName) throws DatabaseException {
        App app = new App(packageName, loadLabel(packageName));
        database.putApp(app);
        database.addPackageEvent(new PackageEvent(app, PackageEvent.EventType.ADDED));
    }

    /**
     * An update keeps the app; its label may have changed.
     */
    public void onAppUpdated(String packageName) throws DatabaseException {
        database.putApp(new App(packageName, loadLabel(packageName)));
    }

    /**
     * The removed app's label is the one known before, since the package is gone.
     */
    public void onAppRemoved(String packageName) throws DatabaseException {
        App app = database.removeApp(packageName);
        if (app == null) {
            app = new App(packageName, null);
        }
        database.addPackageEvent(new PackageEvent(app, PackageEvent.EventType.REMOVED));
    }

    private String loadLabel(String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
