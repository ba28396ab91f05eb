/*
 * Supplies the shared option screen with the Issue Assist title, description and option type; the
 * base class draws the screen from these.
 */
package unnamed;

import com.valsaro.pr.mytmobile.iqtoggle.ui.OptionFragment;
import com.valsaro.pr.mytmobile.iqtoggle.ui.OptionsType;
import com.valsaro.selfhelp.R;

/** The opt-in screen for Issue Assist (location with the network issues). */
public class IssueAssistOptionFragment extends OptionFragment {
    @Override
    protected int getTitleRes() {
        return R.string.iq_issue_assist_title;
    }

    @Override
    protected int getDescriptionRes() {
        return R.string.iq_issue_assist_description;
    }

    @Override
    protected OptionsType getOptionsType() {
        // Decides which option the base screen switches.
        return OptionsType.ISSUE_ASSIST;
    }
}
