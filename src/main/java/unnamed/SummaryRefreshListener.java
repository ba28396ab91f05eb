package unnamed;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AppsInfoResultActivity;

/**
 * Listens to the apps list of {@link AppsInfoResultActivity}: refreshes the screen's summary when
 * the list changes and starts the uninstall a row asks for.
 */
public class SummaryRefreshListener implements AppsAdapter.OnChangeListener {
    private final AppsInfoResultActivity activity;

    public SummaryRefreshListener(AppsInfoResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        AppsInfoResultActivity.refreshSummary(activity);
    }

    @Override
    public void onUninstallRequested(String packageName) {
        AppsInfoResultActivity.startUninstall(activity, packageName);
    }
}
