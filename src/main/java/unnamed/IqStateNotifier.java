/*
 * Passes a new IQ toggle state to each registered IqStateListener. A single shared instance holds
 * the listeners, whatever context get is given. Each listener gets its own copy of the state, so
 * one listener changing it cannot affect what the others see.
 */
package unnamed;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands a new IQ toggle state to the listeners that are registered (the open opt-in screens). */
public final class IqStateNotifier {
    private static final IqStateNotifier INSTANCE = new IqStateNotifier();

    /**
     * Copy-on-write, so publish walks a snapshot and a listener can add or remove listeners during
     * the walk.
     */
    private final List<IqStateListener> listeners = new CopyOnWriteArrayList<IqStateListener>();

    private IqStateNotifier() {
    }

    public static IqStateNotifier get(Context context) {
        return INSTANCE;
    }

    public void addListener(IqStateListener listener) {
        // Adding a listener already registered does nothing, so it is never called twice for one
        // publish.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(IqStateListener listener) {
        listeners.remove(listener);
    }

    public void publish(IqState state) {
        for (IqStateListener listener : listeners) {
            // The copy carries the three choices and the pendingSync and needsSave flags.
            listener.onStateUpdated(new IqState(state));
        }
    }
}
