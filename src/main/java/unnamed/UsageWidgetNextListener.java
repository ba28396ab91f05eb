package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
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

            WidgetNextClickListener.placeWidget(activity, UsageWidget.class, appWidgetId);
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
