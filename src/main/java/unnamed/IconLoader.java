package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.valsaro.pr.mytmobile.base.util.IconCache;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

/**
 * Loads application icons by package name and keeps the last ones in an {@link IconCache}.
 */
public class IconLoader {

    private final PackageManager packageManager;

    private final IconCache cache = new IconCache(this);

    public IconLoader(Context context) {
        packageManager = context.getPackageManager();
    }

    /**
     * Returns the icon of the given package, or null when it is not installed.
     */
    public Drawable getIcon(String packageName) {
        synchronized (cache) {
            Drawable icon = cache.get(packageName);
            if (icon == null) {
                try {
                    icon = packageManager.getApplicationIcon(packageName);
                    cache.put(packageName, icon);
                } catch (PackageManager.NameNotFoundException e) {
                    DebugLog.logException(e, getClass().getSimpleName() + ".getIcon(): Failed.");
                }
            }
            return icon;
        }
    }
}
