package unnamed;

import com.valsaro.pr.mytmobile.data.UsageData;
import com.valsaro.pr.mytmobile.ui.HomeActivity;

/** Shows newly loaded usage data on the Home screen (run on the UI thread). */
public class UsageDataUiUpdate implements Runnable {
    private final HomeActivity activity;
    private final UsageData usageData;

    public UsageDataUiUpdate(HomeActivity activity, UsageData usageData) {
        this.activity = activity;
        this.usageData = usageData;
    }

    @Override
    public void run() {
        if (usageData != null) {
            HomeActivity.showUsage(activity, usageData);
        }
    }
}
