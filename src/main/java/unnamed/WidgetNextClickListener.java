package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.valsaro.pr.mytmobile.widget.MobileDataWidget;
import com.valsaro.selfhelp.R;

/**
 * The Next button of the mobile data widget's configure screen: keeps the chosen update interval
 * (4, 8 or 12 hours), places the widget (its first update loads the usage) and closes the screen
 * with the widget's id.
 */
public class WidgetNextClickListener implements View.OnClickListener {
    private final Activity activity;
    private final int appWidgetId;

    public WidgetNextClickListener(Activity activity, int appWidgetId) {
        this.activity = activity;
        this.appWidgetId = appWidgetId;
    }

    @Override
    public void onClick(View v) {
        try {
            RadioGroup group = (RadioGroup) activity.findViewById(R.id.widget_data_pref_radio_group);
            int checked = group.getCheckedRadioButtonId();
            float hours = 12;
            if (checked == R.id.widget_data_pref_opt_4_hours) {
                hours = 4;
            } else if (checked == R.id.widget_data_pref_opt_8_hours) {
                hours = 8;
            }
            UsageDataLoader.setStoredInterval(hours);
            UsageDataLoader.setWidgetEnabled(activity, true);

            placeWidget(activity, MobileDataWidget.class, appWidgetId);
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }

    /** Sends the placed widget its first update and closes its configure screen with the widget's id. */
    static void placeWidget(Activity activity, Class<?> provider, int appWidgetId) {
        Intent update = new Intent(activity, provider);
        update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {appWidgetId});
        activity.sendBroadcast(update);

        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
