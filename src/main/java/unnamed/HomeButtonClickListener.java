/*
 * Handles clicks that return to the home tab's first screen. It selects tab 0 and then finds that
 * tab's activity through the LocalActivityManager. If the activity is a StackActivityGroup holding
 * more than one screen, its stack is reset and its default activity started again. Errors are
 * logged, not thrown.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.view.View;

import com.valsaro.pr.mytmobile.MyTMobileActivity;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;

/** Click on the header or its home button: shows the home tab at its first screen. */
public class HomeButtonClickListener implements View.OnClickListener {
    private final MyTMobileActivity activity;

    public HomeButtonClickListener(MyTMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.selectTab(0, false);

            // Reads the current tab tag after selectTab, so it names the tab just selected.
            Activity home = activity.getLocalActivityManager().getActivity(activity.getTabHost().getCurrentTabTag());
            // A stack of size 1 is already at its first screen, so it is left alone.
            if (home instanceof StackActivityGroup && ((StackActivityGroup) home).getStackSize() > 1) {
                StackActivityGroup group = (StackActivityGroup) home;
                // The stack is initialised before startDefaultActivity, so the default screen
                // becomes the stack's only entry.
                group.initStack();
                group.startDefaultActivity();
            }
        } catch (Exception ex) {
            DebugLog.logException(ex, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
