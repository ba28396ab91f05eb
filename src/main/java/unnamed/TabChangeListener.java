package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.widget.TabHost;

import com.valsaro.pr.mytmobile.MyTMobileActivity;

/**
 * Passes tab changes of the main screen on, so the device tabs' selection follows the current tab,
 * and drops the previous tab that back returns to.
 */
public class TabChangeListener implements TabHost.OnTabChangeListener {
    private final MyTMobileActivity activity;

    public TabChangeListener(MyTMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabChanged(String tabId) {
        try {
            // A tab change drops the previous tab; selectTab keeps one by setting it after the change.
            MyTMobileActivity.setPreviousTab(activity, -1);
            MyTMobileActivity.onTabTagChanged(activity, tabId);
        } catch (Exception ex) {
            DebugLog.logException(ex, getClass().getSimpleName() + ".onTabChanged(): Failed.");
        }
    }
}
