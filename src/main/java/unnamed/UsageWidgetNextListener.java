package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.valsaro.pr.mytmobile.widget.UsageWidget;

/**
 * The Next button of the usage widget's configure screen: places the widget (draws it, with a usage
 * load when the kept usage is due) and closes the screen with the widget's id.
 */
public class UsageWidgetNextListener implements View.OnClickListener {
    private final Activity activity;
    private final int appWidgetId;

    public UsageWidgetNextListener(Activity activity, int appWidgetId) {
        this.activity = activity;
        this.appWidgetId = appWidgetId;
    }

    @Override
    public void onClick(View v) {
        try {
            UsageDataLoader.setWidgetEnabled(activity, true);
            UsageDataLoader.loadInitialUsageData();

            Intent update = new Intent(activity, UsageWidget.class);
            update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {appWidgetId});
            activity.sendBroadcast(update);

            Intent result = new Intent();
            result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
