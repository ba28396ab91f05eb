package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.valsaro.pr.mytmobile.AccessApplication;

/**
 * The server's policy for the device health prompts (power saver suggestions): whether they are on.
 * The policy last loaded is kept in the "prompt_policy" preferences.
 */
public class PromptPolicy {
    private static final String PREFS_NAME = "prompt_policy";
    private static final String KEY_ENABLED = "prompt_enabled";

    private final boolean enabled;

    public PromptPolicy(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Keeps the policy as the one last loaded. */
    public static void save(Context context, PromptPolicy policy) {
        prefs(context).edit().putBoolean(KEY_ENABLED, policy.isEnabled()).commit();
    }

    /** Whether the policy last loaded has the prompts on (off until a policy is loaded). */
    public static boolean isPromptEnabled() {
        return prefs(AccessApplication.getAppContext()).getBoolean(KEY_ENABLED, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
