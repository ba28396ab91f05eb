package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Loads the saved 911 trigger state from its own preferences file.
 */
public final class TriggerStateLoader {

    private static final String PREFS_NAME = "trigger_state";

    private static final String KEY_TIMESTAMP = "trigger_state_timestamp";

    private static final String KEY_FAILURE_COUNT = "trigger_state_failure_count";

    private TriggerStateLoader() {
    }

    /**
     * Returns null when no state has been saved yet.
     */
    public static TriggerState load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (!prefs.contains(KEY_TIMESTAMP)) {
            return null;
        }
        return new TriggerState(prefs.getLong(KEY_TIMESTAMP, 0L), prefs.getInt(KEY_FAILURE_COUNT, 0));
    }
}
