package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.valsaro.pr.mytmobile.AccessApplication;

/** Flags of the running app: whether the user has restricted its background work, so no periodic work is scheduled or run. */
public final class RuntimeFlags {

    private RuntimeFlags() {
    }

    public static boolean isRestricted() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        ActivityManager am = (ActivityManager) AccessApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isBackgroundRestricted();
    }
}
