/*
 * Opens the network issue assist screen, which is named by a class-name string. It goes through
 * the StackActivityGroup supplied at construction, or through a plain startActivity on the device
 * support activity when no group was supplied.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.valsaro.pr.mytmobile.ui.DeviceSupportActivity;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;

/**
 * Device Support row "Network Issue Assist": opens the network issue assist screen in the tab's stack.
 */
public class NetworkIssueAssistClickListener implements OnClickListener {

    private final DeviceSupportActivity activity;
    /**
     * May be null. Unlike the other network listeners here, the group is handed in by the caller
     * rather than read from getParent().
     */
    private final StackActivityGroup parent;

    public NetworkIssueAssistClickListener(DeviceSupportActivity activity, StackActivityGroup parent) {
        this.activity = activity;
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        try {
            // The target is given as a class-name string, so the compiler does not check it
            // against any class.
            Intent intent = new Intent().setClassName(activity, "com.valsaro.pr.mytmobile.ui.NetworkIssueAssistActivity");
            // A null group means the screen opens as a separate activity instead of on the tab's
            // stack.
            if (parent != null) {
                parent.pushActivity("NetworkIssueAssist", intent);
            } else {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
