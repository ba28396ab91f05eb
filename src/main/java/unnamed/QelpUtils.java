package unnamed;

import android.content.Context;

import com.valsaro.pr.mytmobile.AccessApplication;

/** The Qelp help content support the app reports to the usage server: the app version when the build uses Qelp, else OFF. */
public final class QelpUtils {

    private QelpUtils() {
    }

    public static String getQelpVersion(Context context) {
        return BuildFlavor.isQelpEnabled() ? AccessApplication.getVersionName() : "OFF";
    }
}
