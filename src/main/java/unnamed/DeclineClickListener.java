/*
 * Declines the opt-in option on a click by calling the fragment's decline, and logs and swallows
 * any exception that call throws.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.view.View;

import com.valsaro.pr.mytmobile.iqtoggle.ui.OptionFragment;

/** The opt-in screen's decline button: declines the screen's option and goes on. */
public class DeclineClickListener implements View.OnClickListener {
    /**
     * Must be non-null, or each click only logs the resulting exception.
     */
    private final OptionFragment fragment;

    public DeclineClickListener(OptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            fragment.decline();
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
