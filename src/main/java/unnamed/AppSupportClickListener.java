/*
 * Click handler that builds an intent for the installed apps screen. It opens that screen inside
 * the tab's activity stack when a stack group was given, else as an ordinary activity.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.valsaro.pr.mytmobile.ui.DeviceSupportActivity;
import com.valsaro.pr.mytmobile.ui.ApplicationSupportActivity;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;

/**
 * Device Support row "App Support": opens the installed apps screen in the tab's stack.
 */
public class AppSupportClickListener implements OnClickListener {

    private final DeviceSupportActivity activity;
    private final StackActivityGroup parent;

    public AppSupportClickListener(DeviceSupportActivity activity, StackActivityGroup parent) {
        this.activity = activity;
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = new Intent(activity, ApplicationSupportActivity.class);
            // Without a stack group the screen opens as a plain activity, outside the tab's stack.
            if (parent != null) {
                parent.pushActivity("ApplicationSupport", intent);
            } else {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure to open the screen is only logged, so the click then does nothing.
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
