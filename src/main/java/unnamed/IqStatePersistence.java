package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Keeps an IQ toggle state: stores it for the subscriber, applies it as the flags the diagnostics
 * agent follows, and tells the agent (broadcasts) to reload them and what the state now is.
 */
public final class IqStatePersistence {
    public static final String ACTION_REFRESH = "com.carrieriq.tmobile.IQToggle.action.REFRESH";
    public static final String ACTION_CURRENT_STATE = "com.carrieriq.tmobile.IQToggle.action.CURRENT_STATE";

    private IqStatePersistence() {
    }

    public static void saveCarrierIqState(Context context, IqState state) {
        StatisticsStore.get(context).saveState(IqEligibility.subscriberKey(context), state);
    }

    public static void applyCarrierIqFlags(Context context, IqState state) {
        IqPreferences.get(context).setAppliedFlags(state);
    }

    public static void refreshCarrierIq(Context context) {
        context.sendBroadcast(new Intent(ACTION_REFRESH));
    }

    public static void publishCarrierIqState(Context context, IqState state) {
        context.sendBroadcast(new Intent(ACTION_CURRENT_STATE)
                .putExtra("diagnostics", state.isDiagnostics())
                .putExtra("location", state.isLocation())
                .putExtra("offers", state.isOffers()));
    }
}
