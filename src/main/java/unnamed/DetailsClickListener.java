/*
 * Opens the device help page from the uptime screen on a click. It builds a framed web view intent
 * for a fixed page and pushes it on the hosting activity stack when the screen has one, or else
 * starts it directly; failures are logged and swallowed.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.valsaro.pr.mytmobile.ui.DeviceUptimeActivity;
import com.valsaro.pr.mytmobile.ui.FramedWebViewActivity;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;

/**
 * Device Uptime row "Get More Details": opens the device help page in the tab's stack.
 */
public class DetailsClickListener implements OnClickListener {

    private static final String DETAILS_URL = "http://support.carrier.example/docs/DOC-4209";

    private final DeviceUptimeActivity activity;

    public DetailsClickListener(DeviceUptimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = FramedWebViewActivity.createIntent(activity.getApplicationContext(), DETAILS_URL, 1);
            // The stack is looked up at click time from the activity's parent rather than passed
            // in. A parent of another type, or none, gives a standalone start.
            Activity parent = activity.getParent();
            if (parent instanceof StackActivityGroup) {
                ((StackActivityGroup) parent).pushActivity("DeviceUptimeDetails", intent);
            } else {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
