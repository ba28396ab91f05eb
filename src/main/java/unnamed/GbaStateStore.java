/*
 * Keeps the GBA popup count and last show time as an int and a long under two keys of a private
 * preferences file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Loads and saves the GbaState in its own preferences file.
 */
public final class GbaStateStore {

    private static final String PREFS_NAME = "gba_state";

    private static final String KEY_COUNT = "gba_prompt_count";

    private static final String KEY_TIMESTAMP = "gba_prompt_timestamp";

    private GbaStateStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when no state has been saved yet.
     */
    public static GbaState load(Context context) {
        SharedPreferences prefs = prefs(context);
        // The count key alone marks a saved state; if the timestamp is missing it reads as 0.
        if (!prefs.contains(KEY_COUNT)) {
            return null;
        }
        return new GbaState(prefs.getInt(KEY_COUNT, 0), prefs.getLong(KEY_TIMESTAMP, 0L));
    }

    public static void save(Context context, GbaState state) {
        // commit writes synchronously, so a load right after a save sees the new values; the state
        // passed in must not be null.
        prefs(context).edit()
                .putInt(KEY_COUNT, state.getCount())
                .putLong(KEY_TIMESTAMP, state.getTimestamp())
                .commit();
    }
}
