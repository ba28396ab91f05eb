package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.view.View;

import com.valsaro.pr.mytmobile.MyTMobileActivity;

/** Click on a tab of the main screen: selects that tab, so back leads to the home tab again. */
public class TabClickListener implements View.OnClickListener {
    private final MyTMobileActivity activity;
    private final int tabIndex;

    public TabClickListener(MyTMobileActivity activity, int tabIndex) {
        this.activity = activity;
        this.tabIndex = tabIndex;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.selectTab(tabIndex, false);
        } catch (Exception ex) {
            DebugLog.logException(ex, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
