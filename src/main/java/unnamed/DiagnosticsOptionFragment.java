/*
 * Fills the shared opt-in screen of OptionFragment with the diagnostics title and description and
 * the DIAGNOSTICS option type, overriding only the three values the base class asks for.
 */
package unnamed;

import com.valsaro.pr.mytmobile.iqtoggle.ui.OptionFragment;
import com.valsaro.pr.mytmobile.iqtoggle.ui.OptionsType;
import com.valsaro.selfhelp.R;

/** The opt-in screen for diagnostics. */
public class DiagnosticsOptionFragment extends OptionFragment {
    @Override
    protected int getTitleRes() {
        return R.string.iq_diagnostics_title;
    }

    @Override
    protected int getDescriptionRes() {
        return R.string.iq_diagnostics_description;
    }

    @Override
    protected OptionsType getOptionsType() {
        return OptionsType.DIAGNOSTICS;
    }
}
