package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.widget.TabHost;

import com.valsaro.pr.mytmobile.MyTMobileActivity;

/** Passes tab changes of the main screen on, so the device tabs' selection follows the current tab. */
public class TabChangeListener implements TabHost.OnTabChangeListener {
    private final MyTMobileActivity activity;

    public TabChangeListener(MyTMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabChanged(String tabId) {
        try {
            MyTMobileActivity.onTabTagChanged(activity, tabId);
        } catch (Exception ex) {
            DebugLog.logException(ex, getClass().getSimpleName() + ".onTabChanged(): Failed.");
        }
    }
}
