/*
 * Opens or closes one group of the Device Support list on each click and passes the new state to
 * the activity.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;

import com.valsaro.pr.mytmobile.ui.DeviceSupportActivity;

/**
 * Device Support row "Technical Support": expands or collapses its child rows and remembers the state.
 */
public class TechnicalSupportClickListener implements OnClickListener {

    private final DeviceSupportActivity activity;
    private final ExpandableListView listView;

    public TechnicalSupportClickListener(DeviceSupportActivity activity, ExpandableListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        try {
            // The group index is asked of the activity on every click rather than fixed when the
            // listener is built.
            int group = DeviceSupportActivity.getSupportGroupIndex(activity);
            if (listView.isGroupExpanded(group)) {
                listView.collapseGroup(group);
                // The state goes through a static setter of the activity, so it isn't tied to this
                // activity instance.
                DeviceSupportActivity.setGroupExpanded(false);
            } else {
                listView.expandGroup(group);
                DeviceSupportActivity.setGroupExpanded(true);
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
