package unnamed;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the installed applications App Support lists (user apps and updated system apps) from the PackageManager.
 */
public class AppUtils {

    /**
     * @return Every installed application the user can uninstall or whose updates can be removed.
     */
    public static ArrayList<AppInfo> getInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        for (PackageInfo info : packages) {
            if (info.applicationInfo != null && isListed(info.applicationInfo)) {
                apps.add(createAppInfo(context, info));
            }
        }
        return apps;
    }

    /**
     * @return The application of the package, or null when it is not installed.
     */
    public static AppInfo getAppInfo(Context context, String packageName) {
        try {
            return createAppInfo(context, context.getPackageManager().getPackageInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return Whether the package is installed and belongs in the list (a user app or an updated system app).
     */
    public static boolean isListedPackage(Context context, String packageName) {
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(packageName, 0);
            return isListed(app);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean isListed(ApplicationInfo app) {
        return (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    private static AppInfo createAppInfo(Context context, PackageInfo info) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo app = info.applicationInfo;
        CharSequence label = app.loadLabel(pm);
        boolean updates = (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        return new AppInfo(info.packageName, label != null ? label.toString() : info.packageName,
            info.versionName != null ? info.versionName : String.valueOf(info.versionCode), app.loadIcon(pm), updates,
            getSize(context, app), info.lastUpdateTime);
    }

    /**
     * Size from the storage statistics where the system grants them, else the size of the package files.
     */
    private static long getSize(Context context, ApplicationInfo app) {
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                StorageStatsManager manager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                StorageStats stats = manager.queryStatsForPackage(app.storageUuid, app.packageName, Process.myUserHandle());
                return stats.getAppBytes() + stats.getDataBytes();
            } catch (Exception e) {
                // no access to the statistics of this package
            }
        }
        long size = fileSize(app.sourceDir);
        if (app.splitSourceDirs != null) {
            for (String split : app.splitSourceDirs) {
                size += fileSize(split);
            }
        }
        return size;
    }

    private static long fileSize(String path) {
        return path != null ? new File(path).length() : 0;
    }
}
