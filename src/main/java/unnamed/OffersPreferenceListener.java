package unnamed;

import android.preference.Preference;

import com.valsaro.pr.mytmobile.iqtoggle.ui.OptInSummary;

/**
 * The summary's special offers switch: a change opens the opt-in screen for special offers, where it is chosen and saved;
 * the switch shows the stored choice again when the summary comes back.
 */
public class OffersPreferenceListener implements Preference.OnPreferenceChangeListener {
    private final OptInSummary activity;
    private final IqState state;

    public OffersPreferenceListener(OptInSummary activity, IqState state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean current = state.isOffers();
        if (Boolean.TRUE.equals(newValue) == current) {
            return true;
        }
        OptInSummary.launchAction(activity, OptionFlow.ACTION_SPECIAL_OFFERS);
        return false;
    }
}
