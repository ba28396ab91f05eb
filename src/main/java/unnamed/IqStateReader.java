package unnamed;

import android.content.Context;

/** Reads the subscriber's stored IQ toggle state; it needs saving when the applied flags differ from it. */
public final class IqStateReader {
    private IqStateReader() {
    }

    public static IqState read(Context context) {
        StoredState stored = StatisticsStore.get(context).findState(IqEligibility.subscriberKey(context));
        IqState state = stored == null ? IqState.defaultState() : stored.getState();
        IqState applied = IqPreferences.get(context).getAppliedFlags();
        state.setNeedsSave(stored != null && !state.equals(applied));
        return state;
    }
}
