package unnamed;

import com.valsaro.pr.mytmobile.ui.DeviceDataSettingsActivity;

/** Shows or hides the Device Data Settings alert after a change of the mobile data alert. */
public class FeatureChangeRunnable implements Runnable {
    private final DeviceDataSettingsActivity activity;
    private final FeatureChange change;

    public FeatureChangeRunnable(DeviceDataSettingsActivity activity, FeatureChange change) {
        this.activity = activity;
        this.change = change;
    }

    @Override
    public void run() {
        DeviceDataSettingsActivity.setAlertVisibleFor(activity, change.isEnabled());
    }
}
