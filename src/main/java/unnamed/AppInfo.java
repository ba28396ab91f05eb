package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One installed application as listed by App Support: label, package, version, icon, size and install date.
 */
public class AppInfo {

    private final String packageName;
    private final String name;
    private final String version;
    private final Drawable icon;
    private final boolean updates;
    private final long size;
    private final long installDate;

    public AppInfo(String packageName, String name, String version, Drawable icon, boolean updates, long size,
            long installDate) {
        this.packageName = packageName;
        this.name = name;
        this.version = version;
        this.icon = icon;
        this.updates = updates;
        this.size = size;
        this.installDate = installDate;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * @return Whether this is a system application with updates installed over it.
     */
    public boolean hasUpdates() {
        return updates;
    }

    /**
     * @return Size in bytes (code, data and cache where the system tells them, else the package files).
     */
    public long getSize() {
        return size;
    }

    /**
     * @return Time of the last install or update, in milliseconds since the epoch.
     */
    public long getInstallDate() {
        return installDate;
    }
}
