package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The IQ toggle's settings ("iqtoggle" preferences): the diagnostics switch, whether the opt-in was shown, the retry interval and the flags applied for the diagnostics agent. */
public class IqPreferences {
    private static final String PREFS_NAME = "iqtoggle";
    private static final long DEFAULT_RETRY_INTERVAL = 60 * 60 * 1000L;

    private final SharedPreferences prefs;

    private IqPreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static IqPreferences get(Context context) {
        return new IqPreferences(context.getApplicationContext());
    }

    public void setDiagnosticsEnabled(boolean enabled) {
        prefs.edit().putBoolean("diagnostics_enabled", enabled).commit();
    }

    public void markShown() {
        prefs.edit().putBoolean("opt_in_shown", true).commit();
    }

    /** Milliseconds until an unsent statistics upload is tried again. */
    public long getRetryInterval() {
        return prefs.getLong("retry_interval", DEFAULT_RETRY_INTERVAL);
    }

    void setAppliedFlags(IqState state) {
        prefs.edit()
                .putBoolean("ciq_diagnostics", state.isDiagnostics())
                .putBoolean("ciq_location", state.isLocation())
                .putBoolean("ciq_offers", state.isOffers())
                .commit();
    }

    /** The flags last applied, or null when none were. */
    IqState getAppliedFlags() {
        if (!prefs.contains("ciq_diagnostics")) {
            return null;
        }
        return new IqState(prefs.getBoolean("ciq_diagnostics", false), prefs.getBoolean("ciq_location", false),
                prefs.getBoolean("ciq_offers", false));
    }
}
