/*
 * Handles a rich SMS tab button click in three steps: it records the click under the action's name
 * and the button title, removes the current message, and opens the in-app target for the action.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.view.View;

import com.valsaro.pr.mytmobile.data.RichSmsData;
import com.valsaro.pr.mytmobile.data.RichSmsData.ButtonConfig;
import com.valsaro.pr.mytmobile.ui.RichSmsActivity;

/** A rich SMS button that opens a tab or screen of the app (actions 5 to 17); the message is done with. */
public class ButtonTabListener implements View.OnClickListener {
    private final RichSmsActivity activity;
    private final ButtonConfig button;

    public ButtonTabListener(RichSmsActivity activity, ButtonConfig button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.trackButtonClick(RichSmsData.actionTypeToString(button.getAction()), button.getTitle());
            // The entry at the activity's current index is removed before launching. If tracking
            // or removal throws, the catch logs it and no target opens.
            RichSmsActivity.getMessages(activity).remove(RichSmsActivity.getIndex(activity));
            RichSmsActivity.launchTarget(activity, button.getAction());
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
