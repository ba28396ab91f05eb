package unnamed;

import android.view.View;

import com.valsaro.pr.mytmobile.ui.HomeActivity;

/** A click on the Home screen's Device Health wildcard: opens the Device Health tab. */
public class DeviceHealthClickListener implements View.OnClickListener {
    private static final int TAB_INDEX = 3;

    private final HomeActivity activity;

    public DeviceHealthClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        HomeActivity.openTab(activity, TAB_INDEX);
    }
}
