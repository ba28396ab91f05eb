/*
 * Runs on the Home screen once a Medio configuration has loaded: it logs the configuration's time
 * stamp and the loader's class, then has the Home activity redraw its plugins.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import com.valsaro.pr.mytmobile.data.ApplicationConfigMedio;
import com.valsaro.pr.mytmobile.ui.HomeActivity;

/** Shows a newly loaded Medio configuration on the Home screen: its featured wildcard (UI thread). */
public class MedioConfigUiUpdate implements Runnable {
    private final HomeActivity activity;
    private final ConfigSource loader;
    /**
     * Used here only for its time stamp in the log line.
     */
    private final ApplicationConfigMedio config;

    public MedioConfigUiUpdate(HomeActivity activity, ConfigSource loader, ApplicationConfigMedio config) {
        this.activity = activity;
        this.loader = loader;
        this.config = config;
    }

    @Override
    public void run() {
        // Any failure, including a null configuration, is logged and not passed on to the thread
        // that runs this.
        try {
            DebugLog.logInfo(getClass().getSimpleName() + ".run(): Medio configuration of " + config.getTimeStamp()
                    + " from " + loader.getClass().getSimpleName() + ".");
            HomeActivity.refreshPlugins(activity);
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".run(): Failed.");
        }
    }
}
