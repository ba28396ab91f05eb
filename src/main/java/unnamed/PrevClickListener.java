/*
 * Moves the rich SMS screen back one message through RichSmsActivity's static index helpers.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.view.View;

import com.valsaro.pr.mytmobile.ui.RichSmsActivity;

/** The rich SMS screen's Previous button: shows the message before the shown one. */
public class PrevClickListener implements View.OnClickListener {
    private final RichSmsActivity activity;

    public PrevClickListener(RichSmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // At index 0 the tap is ignored, so the index never goes below 0.
            if (RichSmsActivity.getIndex(activity) > 0) {
                RichSmsActivity.decrementIndex(activity);
                // The index is read again after the decrement, so 3 becomes 2 and message 2 is
                // shown.
                RichSmsActivity.displayMessage(activity, RichSmsActivity.getIndex(activity));
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
