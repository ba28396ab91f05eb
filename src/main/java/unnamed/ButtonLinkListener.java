package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.view.View;

import com.valsaro.pr.mytmobile.data.RichSmsData;
import com.valsaro.pr.mytmobile.data.RichSmsData.ButtonConfig;
import com.valsaro.pr.mytmobile.ui.RichSmsActivity;

/**
 * A rich SMS Remind Later button (action 4): keeps the message as pending, to be shown again after
 * the remind time its button gives, and shows the next one.
 */
public class ButtonLinkListener implements View.OnClickListener {
    private final RichSmsActivity activity;
    private final ButtonConfig button;

    public ButtonLinkListener(RichSmsActivity activity, ButtonConfig button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.trackButtonClick(RichSmsData.actionTypeToString(button.getAction()), button.getTitle());
            RichSmsActivity.saveForLater(activity, DefaultClickListener.current(activity));
            DefaultClickListener.dropCurrent(activity);
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
