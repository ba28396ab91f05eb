package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.valsaro.pr.mytmobile.AccessApplication;

/**
 * The server's policy for the device health prompts (power saver suggestions): whether they are on,
 * and the power saver's {@link FeatureLimits}. The policy last loaded is kept in the "prompt_policy"
 * preferences, its limits by {@link FeatureLimits#save}.
 */
public class PromptPolicy {
    private static final String PREFS_NAME = "prompt_policy";
    private static final String KEY_ENABLED = "prompt_enabled";

    private final boolean enabled;

    private final FeatureLimits limits;

    public PromptPolicy(boolean enabled) {
        this(enabled, null);
    }

    public PromptPolicy(boolean enabled, FeatureLimits limits) {
        this.enabled = enabled;
        this.limits = limits;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The power saver's limits this policy came with, or null when it has none. */
    public FeatureLimits getLimits() {
        return limits;
    }

    /** Keeps the policy as the one last loaded. */
    public static void save(Context context, PromptPolicy policy) {
        prefs(context).edit().putBoolean(KEY_ENABLED, policy.isEnabled()).commit();
        if (policy.getLimits() != null) {
            policy.getLimits().save(context);
        }
    }

    /** Whether the policy last loaded has the prompts on (off until a policy is loaded). */
    public static boolean isPromptEnabled() {
        return prefs(AccessApplication.getAppContext()).getBoolean(KEY_ENABLED, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
