package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

import com.valsaro.pr.mytmobile.ui.FramedWebViewActivity;

/**
 * The Don't Show Again button of the framed page's sign-in (GBA) prompt: keeps the prompt off from
 * now on, closes it and loads the page.
 */
public class DontShowAgainListener implements View.OnClickListener {
    /** Default-preferences key: true once the user turned the sign-in prompt off. */
    public static final String PREF_GBA_PROMPT_DISABLED = "gba_prompt_disabled";

    private final FramedWebViewActivity activity;

    public DontShowAgainListener(FramedWebViewActivity activity) {
        this.activity = activity;
    }

    /** Whether the user turned the sign-in prompt off. */
    public static boolean isGbaPromptDisabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_GBA_PROMPT_DISABLED, false);
    }

    @Override
    public void onClick(View v) {
        try {
            PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
                    .putBoolean(PREF_GBA_PROMPT_DISABLED, true).commit();
            FramedWebViewActivity.getDialog(activity).dismiss();
            FramedWebViewActivity.processUrlFor(activity, FramedWebViewActivity.getUrl(activity));
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
