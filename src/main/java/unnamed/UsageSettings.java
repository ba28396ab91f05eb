/*
 * Answers one yes/no question from two sources. The notification bar setting is checked first and
 * short-circuits. Only when it is off does the code ask AppWidgetManager for placed instances of
 * either widget provider.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.pr.mytmobile.widget.MobileDataWidget;
import com.valsaro.pr.mytmobile.widget.UsageWidget;

/** Whether the app watches the usage: the usage notification bar is on or a usage widget is placed. */
public final class UsageSettings {

    private UsageSettings() {
    }

    public static boolean isUsageMonitoringEnabled() {
        Context context = AccessApplication.getAppContext();
        if (UsageNotificationSettings.isNotificationBarEnabled(context)) {
            return true;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // A null manager counts as no widgets. One placed MobileDataWidget or UsageWidget instance
        // is enough to return true.
        return manager != null
                && (manager.getAppWidgetIds(new ComponentName(context, MobileDataWidget.class)).length > 0
                || manager.getAppWidgetIds(new ComponentName(context, UsageWidget.class)).length > 0);
    }
}
