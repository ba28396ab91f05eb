package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

import com.valsaro.pr.mytmobile.data.RichSmsConfig;
import com.valsaro.pr.mytmobile.data.RichSmsData;
import com.valsaro.pr.mytmobile.ui.FramedWebViewActivity;
import com.valsaro.pr.mytmobile.ui.RichSmsActivity;

/**
 * The Don't Show Again button of the framed page's sign-in (GBA) prompt: keeps the prompt off from
 * now on, closes it and loads the page; of the rich SMS screen: keeps the shown message declined
 * (never shown again) and shows the next one.
 */
public class DontShowAgainListener implements View.OnClickListener {
    /** Default-preferences key: true once the user turned the sign-in prompt off. */
    public static final String PREF_GBA_PROMPT_DISABLED = "gba_prompt_disabled";

    private final FramedWebViewActivity activity;
    private final RichSmsActivity richSmsActivity;

    public DontShowAgainListener(FramedWebViewActivity activity) {
        this.activity = activity;
        this.richSmsActivity = null;
    }

    public DontShowAgainListener(RichSmsActivity richSmsActivity) {
        this.activity = null;
        this.richSmsActivity = richSmsActivity;
    }

    /** Whether the user turned the sign-in prompt off. */
    public static boolean isGbaPromptDisabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_GBA_PROMPT_DISABLED, false);
    }

    @Override
    public void onClick(View v) {
        try {
            if (richSmsActivity != null) {
                RichSmsData message = DefaultClickListener.current(richSmsActivity);
                message.setDeclined(true);
                message.setPending(false);
                boolean richSms = message.getSource() == RichSmsData.SOURCE_RICH_SMS;
                RichSmsConfig config = richSms ? RichSmsSecondaryStore.load() : RichSmsPrimaryStore.load();
                config.updateSms(message);
                if (richSms) {
                    RichSmsSecondaryStore.save(config);
                } else {
                    RichSmsPrimaryStore.save(config);
                }
                DefaultClickListener.dropCurrent(richSmsActivity);
                return;
            }
            PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
                    .putBoolean(PREF_GBA_PROMPT_DISABLED, true).commit();
            FramedWebViewActivity.getDialog(activity).dismiss();
            FramedWebViewActivity.processUrlFor(activity, FramedWebViewActivity.getUrl(activity));
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
