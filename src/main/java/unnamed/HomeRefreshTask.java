package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import com.valsaro.pr.mytmobile.ui.HomeActivity;

/** Redraws the Home screen's wildcards after an alert feature changed, so their alert badges are current (UI thread). */
public class HomeRefreshTask implements Runnable {
    private final HomeActivity activity;

    public HomeRefreshTask(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            HomeActivity.refreshPlugins(activity);
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".run(): Failed.");
        }
    }
}
