/*
 * Serves two screens with one click handler. Built with a RichSmsActivity, it steps to the next
 * message; built with a FramedWebViewActivity, it dismisses the sign-in prompt and processes the
 * page URL. The constructor used sets one field and leaves the other null, and onClick tests the
 * rich SMS field first.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.view.View;

import com.valsaro.pr.mytmobile.ui.FramedWebViewActivity;
import com.valsaro.pr.mytmobile.ui.RichSmsActivity;

/**
 * The Next button of the framed page's sign-in (GBA) prompt: closes the prompt and loads the page;
 * of the rich SMS screen: shows the message after the shown one.
 */
public class NextClickListener implements View.OnClickListener {
    private final FramedWebViewActivity activity;
    /**
     * Null when the listener is built for a framed page; a non-null value selects the rich SMS
     * path.
     */
    private final RichSmsActivity richSmsActivity;

    public NextClickListener(FramedWebViewActivity activity) {
        this.activity = activity;
        this.richSmsActivity = null;
    }

    public NextClickListener(RichSmsActivity richSmsActivity) {
        this.activity = null;
        this.richSmsActivity = richSmsActivity;
    }

    @Override
    public void onClick(View v) {
        try {
            if (richSmsActivity != null) {
                // The index moves only while it is below the last position. For example, with 3
                // messages it goes 0, 1, 2, and further clicks at 2 do nothing.
                if (RichSmsActivity.getIndex(richSmsActivity) < RichSmsActivity.getMessages(richSmsActivity).size() - 1) {
                    RichSmsActivity.incrementIndex(richSmsActivity);
                    RichSmsActivity.displayMessage(richSmsActivity, RichSmsActivity.getIndex(richSmsActivity));
                }
                // Returning here keeps the framed-page branch from running, because activity is
                // null in this mode.
                return;
            }
            FramedWebViewActivity.getDialog(activity).dismiss();
            FramedWebViewActivity.processUrlFor(activity, FramedWebViewActivity.getUrl(activity));
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
