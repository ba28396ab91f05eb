/*
 * Opens the device data settings screen on a click. It builds an intent for that screen and pushes
 * it on the tab's activity stack, or starts it directly when no stack was given; any exception is
 * logged and swallowed.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.valsaro.pr.mytmobile.ui.DeviceSupportActivity;
import com.valsaro.pr.mytmobile.ui.DeviceDataSettingsActivity;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;

/**
 * Technical Support child "Device Data Settings": opens the device data settings screen in the tab's stack.
 */
public class DataSettingsChildClickListener implements OnClickListener {

    private final DeviceSupportActivity activity;
    private final StackActivityGroup parent;

    public DataSettingsChildClickListener(DeviceSupportActivity activity, StackActivityGroup parent) {
        this.activity = activity;
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = new Intent(activity, DeviceDataSettingsActivity.class);
            // A null parent falls back to a standalone start; the stack keeps the new screen under
            // the key "DeviceDataSettings".
            if (parent != null) {
                parent.pushActivity("DeviceDataSettings", intent);
            } else {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
