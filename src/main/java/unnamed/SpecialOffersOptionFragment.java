/*
 * Fills in the special offers opt-in screen for OptionFragment: the title and description string
 * resources it shows, and the OptionsType that names which choice the screen stands for.
 */
package unnamed;

import com.valsaro.pr.mytmobile.iqtoggle.ui.OptionFragment;
import com.valsaro.pr.mytmobile.iqtoggle.ui.OptionsType;
import com.valsaro.selfhelp.R;

/** The opt-in screen for special offers. */
public class SpecialOffersOptionFragment extends OptionFragment {
    @Override
    protected int getTitleRes() {
        return R.string.iq_special_offers_title;
    }

    @Override
    protected int getDescriptionRes() {
        return R.string.iq_special_offers_description;
    }

    @Override
    protected OptionsType getOptionsType() {
        return OptionsType.SPECIAL_OFFERS;
    }
}
