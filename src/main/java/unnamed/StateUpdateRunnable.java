/*
 * Copies the three choices of a given state into both the current and the initial state of an open
 * IQToggleActivity, then calls onShown on the fragment showing, if any.
 */
package unnamed;

import com.valsaro.pr.mytmobile.iqtoggle.ui.IQToggleActivity;
import com.valsaro.pr.mytmobile.iqtoggle.ui.OptionFragment;

/** Takes a state changed from outside into an open opt-in screen, as its current and its starting state. */
public class StateUpdateRunnable implements Runnable {
    private final IQToggleActivity activity;
    private final IqState state;

    public StateUpdateRunnable(IQToggleActivity activity, IqState state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void run() {
        copy(state, IQToggleActivity.getCurrentState(activity));
        copy(state, IQToggleActivity.getInitialState(activity));
        OptionFragment fragment = IQToggleActivity.getCurrentFragment(activity);
        // No fragment may be showing; then only the states are updated.
        if (fragment != null) {
            fragment.onShown();
        }
    }

    private static void copy(IqState from, IqState to) {
        // A null target is skipped, so a missing current or initial state stops neither the other
        // copy nor the fragment refresh.
        if (to != null) {
            to.setDiagnostics(from.isDiagnostics());
            to.setLocation(from.isLocation());
            to.setOffers(from.isOffers());
        }
    }
}
