package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.valsaro.pr.mytmobile.secureconnection.util.HashUtil;

/** Who the IQ toggle is for: a ready SIM of the carrier; the subscriber's key; how a new state compares with the stored one. */
public final class IqEligibility {
    /** The carrier's home network (MCC and MNC), as the tree's emulated IMSI has it. */
    private static final String CARRIER_OPERATOR = "310260";

    private IqEligibility() {
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static boolean hasSim(Context context) {
        return telephony(context).getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isOperatorSupported(Context context) {
        return CARRIER_OPERATOR.equals(telephony(context).getSimOperator());
    }

    /** The key the subscriber's state is stored under: the hash of the SIM's IMSI. */
    public static String subscriberKey(Context context) {
        return HashUtil.getHash(telephony(context).getSubscriberId());
    }

    /** The stored state, or the default, with the diagnostics choice of {@code requested}; without diagnostics the other options are off. */
    public static IqState resolveState(Context context, IqState requested) {
        StoredState stored = StatisticsStore.get(context).findState(subscriberKey(context));
        IqState state = stored == null ? IqState.defaultState() : stored.getState();
        state.setDiagnostics(requested.isDiagnostics());
        if (!state.isDiagnostics()) {
            state.setLocation(false);
            state.setOffers(false);
        }
        return state;
    }

    /** True when nothing is stored for the subscriber yet or the stored choices differ. */
    public static boolean isStateChanged(Context context, IqState state) {
        StoredState stored = StatisticsStore.get(context).findState(subscriberKey(context));
        return stored == null || !stored.getState().equals(state);
    }
}
