/*
 * Opens the device help page from the support screen on a click. It builds a framed web view
 * intent for a fixed page, using the application context, and pushes it on the tab's stack under
 * "DeviceHelp", or starts it directly; failures are logged and swallowed.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.valsaro.pr.mytmobile.ui.DeviceSupportActivity;
import com.valsaro.pr.mytmobile.ui.FramedWebViewActivity;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;

/**
 * Device Support row "Device Help": opens the device help page in the tab's stack.
 */
public class DeviceHelpClickListener implements OnClickListener {

    private final DeviceSupportActivity activity;
    private final StackActivityGroup parent;

    public DeviceHelpClickListener(DeviceSupportActivity activity, StackActivityGroup parent) {
        this.activity = activity;
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = FramedWebViewActivity.createIntent(activity.getApplicationContext(), "http://support.carrier.example/docs/DOC-4209", 1);
            // A null parent means the screen is not in a stack, so the activity starts the page
            // itself.
            if (parent != null) {
                parent.pushActivity("DeviceHelp", intent);
            } else {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
