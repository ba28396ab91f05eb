package com.valsaro.pr.mytmobile.ui;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import com.valsaro.selfhelp.R;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.UsageDataLoader;
import unnamed.WidgetNextClickListener;

/**
 * The activity responsible for letting the user choose the update interval
 * when adding the mobile data widget. A radio group is displayed for the
 * selection, and some default values are provided.
 *
 */
public class MobileDataWidgetConfigureActivity extends Activity {

	/**
	 * Responds to the callback of creating the activity.
	 *
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

	        // The result is set to cancelled first. Backing out or finishing early then reports
	        // cancellation to the widget host, which does not add the widget.
	        setResult(RESULT_CANCELED);

	        setContentView(R.layout.widget_data_configuration);

	    	RadioGroup group = (RadioGroup)findViewById(R.id.widget_data_pref_radio_group);

	        int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	        Bundle extras = getIntent().getExtras();

	        if (extras != null) {
	            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	        }

	        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
	            finish();
	        }

			View.OnClickListener listener = new WidgetNextClickListener(this, widgetId);
			View nextButton = (View)findViewById(R.id.widget_data_pref_next_button);
			nextButton.setOnClickListener(listener);

			// Any interval other than 4 or 8 selects the 12-hour option.
			int period = (int)UsageDataLoader.getWidgetUpdateInterval();
			int sectionId = R.id.widget_data_pref_opt_12_hours;

			switch (period) {
				case 4: {
					sectionId = R.id.widget_data_pref_opt_4_hours;
					break;
				}
				case 8: {
					sectionId = R.id.widget_data_pref_opt_8_hours;
					break;
				}
			}

			group.check(sectionId);
        } catch (Exception e) {
    		DebugLog.logException(e, getClass().getSimpleName() + ".onCreate(): Failed.");
        }
    }
}
