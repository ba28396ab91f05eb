/*
 * A click opens the connectivity issues screen, pushing it into the tab's activity stack when
 * there is a parent group and starting it as a normal activity when there is not.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.valsaro.pr.mytmobile.ui.DeviceSupportActivity;
import com.valsaro.pr.mytmobile.ui.ConnectivityIssuesActivity;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;

/**
 * Device Support row "Connectivity Issues": opens the connectivity issues screen in the tab's stack.
 */
public class ConnectivityIssuesClickListener implements OnClickListener {

    private final DeviceSupportActivity activity;
    private final StackActivityGroup parent;

    public ConnectivityIssuesClickListener(DeviceSupportActivity activity, StackActivityGroup parent) {
        this.activity = activity;
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = new Intent(activity, ConnectivityIssuesActivity.class);
            // With a group, the screen is pushed under the "ConnectivityIssues" key and stays
            // inside the tab.
            if (parent != null) {
                parent.pushActivity("ConnectivityIssues", intent);
            } else {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure to open the screen is logged, and the click then has no visible effect.
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
