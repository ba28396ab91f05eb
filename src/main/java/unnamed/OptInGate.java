package unnamed;

import android.content.Context;

/** Whether the subscriber has gone through the opt-in: a choice of theirs is stored. */
public final class OptInGate {
    private OptInGate() {
    }

    public static boolean isCompleted(Context context) {
        return StatisticsStore.get(context).findState(IqEligibility.subscriberKey(context)) != null;
    }
}
