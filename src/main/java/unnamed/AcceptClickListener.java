/*
 * Forwards a click to the fragment's accept() and logs, through DebugLog, any exception it throws.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.view.View;

import com.valsaro.pr.mytmobile.iqtoggle.ui.OptionFragment;

/** The opt-in screen's accept button: accepts the screen's option and goes on. */
public class AcceptClickListener implements View.OnClickListener {
    private final OptionFragment fragment;

    public AcceptClickListener(OptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The exception is caught here, so a failed accept() leaves the screen as it was instead
        // of escaping the click handler.
        try {
            fragment.accept();
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
