package unnamed;

import android.view.View;

import com.valsaro.pr.mytmobile.ui.HomeActivity;

/** A click on the Home screen's Device Support wildcard: opens the Device Support tab. */
public class DeviceSupportClickListener implements View.OnClickListener {
    private static final int TAB_INDEX = 4;

    private final HomeActivity activity;

    public DeviceSupportClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        HomeActivity.openTab(activity, TAB_INDEX);
    }
}
