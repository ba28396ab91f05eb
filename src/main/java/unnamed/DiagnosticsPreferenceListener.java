package unnamed;

import android.preference.Preference;

import com.valsaro.pr.mytmobile.iqtoggle.ui.OptInSummary;

/**
 * The summary's diagnostics switch: a change opens the opt-in screen for diagnostics, where it is chosen and saved;
 * the switch shows the stored choice again when the summary comes back.
 */
public class DiagnosticsPreferenceListener implements Preference.OnPreferenceChangeListener {
    private final OptInSummary activity;

    public DiagnosticsPreferenceListener(OptInSummary activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        StoredState stored = StatisticsStore.get(activity).findState(IqEligibility.subscriberKey(activity));
        boolean current = stored != null && stored.getState().isDiagnostics();
        if (Boolean.TRUE.equals(newValue) == current) {
            return true;
        }
        OptInSummary.launchAction(activity, OptionFlow.ACTION_DIAGNOSTICS);
        return false;
    }
}
