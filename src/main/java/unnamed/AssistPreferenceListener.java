package unnamed;

import android.preference.Preference;

import com.valsaro.pr.mytmobile.iqtoggle.ui.OptInSummary;

/**
 * The summary's Issue Assist switch: a change opens the opt-in screen for Issue Assist, where it is chosen and saved;
 * the switch shows the stored choice again when the summary comes back.
 */
public class AssistPreferenceListener implements Preference.OnPreferenceChangeListener {
    private final OptInSummary activity;
    private final IqState state;

    public AssistPreferenceListener(OptInSummary activity, IqState state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean current = state.isLocation();
        if (Boolean.TRUE.equals(newValue) == current) {
            return true;
        }
        OptInSummary.launchAction(activity, OptionFlow.ACTION_ISSUE_ASSIST);
        return false;
    }
}
