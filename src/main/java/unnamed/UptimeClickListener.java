/*
 * Opens the device uptime screen from a click by building an explicit intent for
 * DeviceUptimeActivity. When the listener was given a stack group, the intent goes to that group's
 * pushActivity under the key "DeviceUptimeAlert". Otherwise the activity starts it as an ordinary
 * new screen. Failures are logged, not thrown.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.valsaro.pr.mytmobile.ui.CallCustomerCareActivity;
import com.valsaro.pr.mytmobile.ui.DeviceUptimeActivity;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;

/**
 * Call Customer Care alert "Device Uptime": opens the device uptime screen in the tab's stack.
 */
public class UptimeClickListener implements OnClickListener {

    private final CallCustomerCareActivity activity;
    private final StackActivityGroup parent;

    public UptimeClickListener(CallCustomerCareActivity activity, StackActivityGroup parent) {
        this.activity = activity;
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = new Intent(activity, DeviceUptimeActivity.class);
            // A null parent means the screen is not hosted in a stack group, so plain
            // startActivity is the fallback.
            if (parent != null) {
                parent.pushActivity("DeviceUptimeAlert", intent);
            } else {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
