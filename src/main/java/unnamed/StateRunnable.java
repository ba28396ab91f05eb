package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Context;

import com.valsaro.pr.mytmobile.listeners.PhoneCallListener;

/**
 * Runs on the main thread once a call has ended: tells the call listeners the state and number, and
 * shows the post-call message kept for that number, if any.
 */
public class StateRunnable implements Runnable {
    private final Context context;
    private final CallState state;

    public StateRunnable(Context context, CallState state) {
        this.context = context.getApplicationContext();
        this.state = state;
    }

    @Override
    public void run() {
        try {
            PhoneCallListener.notifyListeners(state.getState(), state.getNumber());
            RichSmsManager.getInstance().handleCall(context, state.getNumber());
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".run(): Failed.");
        }
    }
}
