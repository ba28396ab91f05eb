package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.view.View;

import com.valsaro.pr.mytmobile.data.RichSmsData;
import com.valsaro.pr.mytmobile.ui.RichSmsActivity;

import java.util.ArrayList;

/**
 * The rich SMS screen's dismiss button (and buttons with no action of their own): closes the screen;
 * the messages still shown are kept as pending when it pauses.
 */
public class DefaultClickListener implements View.OnClickListener {
    private final RichSmsActivity activity;

    public DefaultClickListener(RichSmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.finish();
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }

    /**
     * Takes the shown message off the screen's list and shows the next one, or closes the screen
     * when none is left.
     */
    static void dropCurrent(RichSmsActivity activity) {
        ArrayList<?> messages = RichSmsActivity.getMessages(activity);
        int index = RichSmsActivity.getIndex(activity);
        messages.remove(index);
        if (messages.isEmpty()) {
            activity.finish();
        } else {
            RichSmsActivity.displayMessage(activity, RichSmsActivity.setIndex(activity, Math.min(index, messages.size() - 1)));
        }
    }

    /** The message the screen shows. */
    static RichSmsData current(RichSmsActivity activity) {
        return (RichSmsData) RichSmsActivity.getMessages(activity).get(RichSmsActivity.getIndex(activity));
    }
}
