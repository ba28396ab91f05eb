/*
 * Runnable that logs the configuration's time stamp, redraws the billboard banners when the Home
 * screen has a billboard, and refreshes the Home screen's plugins.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import com.valsaro.pr.mytmobile.data.ApplicationConfig;
import com.valsaro.pr.mytmobile.ui.HomeActivity;
import com.valsaro.pr.mytmobile.ui.controls.BillboardControl;

/** Shows a newly loaded app configuration on the Home screen: its billboards and featured wildcard (UI thread). */
public class ApplicationConfigUiUpdate implements Runnable {
    private final HomeActivity activity;
    private final ApplicationConfig config;

    public ApplicationConfigUiUpdate(HomeActivity activity, ApplicationConfig config) {
        this.activity = activity;
        this.config = config;
    }

    @Override
    public void run() {
        try {
            DebugLog.logInfo(getClass().getSimpleName() + ".run(): Configuration of " + config.getTimeStamp() + " loaded.");
            BillboardControl billboard = HomeActivity.getBillboard(activity);
            // The banner update is skipped when the screen has no billboard; the plugins are
            // refreshed either way.
            if (billboard != null) {
                billboard.updateBanners();
            }
            HomeActivity.refreshPlugins(activity);
        } catch (Exception e) {
            // A failure in any step is only logged, and the steps after it are skipped.
            DebugLog.logException(e, getClass().getSimpleName() + ".run(): Failed.");
        }
    }
}
