/*
 * Dismisses a connection dialog on cancel. Built with a dialog, it closes that one; built with a
 * framed web view activity, it closes whatever dialog that activity holds at click time.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.app.Activity;
import android.view.View;

import com.valsaro.pr.mytmobile.ui.FramedWebViewActivity;

/** Cancel button of a prompt: closes the prompt's dialog (the given one, or the framed page's). */
public class CancelClickListener implements View.OnClickListener {
    private final FramedWebViewActivity framedActivity;
    private final ConnectionDialog dialog;

    public CancelClickListener(FramedWebViewActivity activity) {
        this.framedActivity = activity;
        this.dialog = null;
    }

    /**
     * The activity argument is not kept; only the dialog is used.
     */
    public CancelClickListener(Activity activity, ConnectionDialog dialog) {
        this.framedActivity = null;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            // The framed activity's dialog is looked up on each click, so a dialog shown after
            // construction is still found. A null result means there is nothing to close.
            ConnectionDialog shown = dialog != null ? dialog : FramedWebViewActivity.getDialog(framedActivity);
            if (shown != null) {
                shown.dismiss();
            }
        } catch (Exception ex) {
            DebugLog.logException(ex, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
