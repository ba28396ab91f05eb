package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import com.valsaro.pr.mytmobile.MyTMobileActivity;

/** Refreshes the alert marks of the main screen's tabs; posted to the UI thread on alert changes. */
public class AlertStateUpdater implements Runnable {
    private final MyTMobileActivity activity;

    public AlertStateUpdater(MyTMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            MyTMobileActivity.refreshAlerts(activity, true);
        } catch (Exception ex) {
            DebugLog.logException(ex, getClass().getSimpleName() + ".run(): Failed.");
        }
    }
}
