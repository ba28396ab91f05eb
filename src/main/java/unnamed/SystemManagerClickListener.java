/*
 * Opens an activity of this app, named by its class name string, when the row is clicked.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Options row "System manager": opens the system manager settings page (OptInSummary).
 */
public class SystemManagerClickListener implements View.OnClickListener {

    private static final String TARGET = "com.valsaro.pr.mytmobile.iqtoggle.ui.OptInSummary";

    private final Activity activity;

    public SystemManagerClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // The target is named only by a string, so if no such activity is declared,
            // startActivity throws, the catch just logs it and the click does nothing.
            Intent intent = new Intent().setClassName(activity, TARGET);
            activity.startActivity(intent);
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
