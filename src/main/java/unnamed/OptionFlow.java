/*
 * Builds the ordered list of opt-in pages for an IQToggle action and answers navigation questions
 * about it. create maps each of the three action strings to its single page; any other action,
 * including null, yields all three pages in order. When a single page other than DIAGNOSTICS is
 * requested while diagnostics is off, the constructor puts DIAGNOSTICS in front of it. hasNext
 * then blocks moving past DIAGNOSTICS until the state reports it accepted.
 */
package unnamed;

import com.valsaro.pr.mytmobile.iqtoggle.ui.OptionsType;

import java.util.ArrayList;
import java.util.List;

/**
 * The opt-in screens IQToggleActivity shows for its action: all three in order (first start, OOBE,
 * help), or the one a summary switch asks for, after diagnostics when that is off. Issue Assist and
 * offers follow diagnostics only while diagnostics is accepted.
 */
public class OptionFlow {
    public static final String ACTION_DIAGNOSTICS = "com.carrieriq.tmobile.IQToggle.action.DIAGNOSTICS";
    public static final String ACTION_ISSUE_ASSIST = "com.carrieriq.tmobile.IQToggle.action.ISSUE_ASSIST";
    public static final String ACTION_SPECIAL_OFFERS = "com.carrieriq.tmobile.IQToggle.action.SPECIAL_OFFERS";

    /**
     * Filled only in the constructor; it holds one to three entries with no duplicates.
     */
    private final List<OptionsType> options = new ArrayList<OptionsType>();
    private final IqState state;
    private final boolean singlePage;

    private OptionFlow(IqState state, OptionsType only) {
        this.state = state;
        if (only == null) {
            options.add(OptionsType.DIAGNOSTICS);
            options.add(OptionsType.ISSUE_ASSIST);
            options.add(OptionsType.SPECIAL_OFFERS);
        } else {
            // Example: ACTION_SPECIAL_OFFERS with diagnostics off gives [DIAGNOSTICS,
            // SPECIAL_OFFERS]; with diagnostics on, it gives just [SPECIAL_OFFERS].
            if (only != OptionsType.DIAGNOSTICS && !state.isDiagnostics()) {
                options.add(OptionsType.DIAGNOSTICS);
            }
            options.add(only);
        }
        // Fixed at construction, so it reflects the list as built, not later changes to the state.
        singlePage = options.size() == 1;
    }

    public static OptionFlow create(String action, IqState state) {
        OptionsType only = null;
        if (ACTION_DIAGNOSTICS.equals(action)) {
            only = OptionsType.DIAGNOSTICS;
        } else if (ACTION_ISSUE_ASSIST.equals(action)) {
            only = OptionsType.ISSUE_ASSIST;
        } else if (ACTION_SPECIAL_OFFERS.equals(action)) {
            only = OptionsType.SPECIAL_OFFERS;
        }
        return new OptionFlow(state, only);
    }

    public OptionsType firstOption() {
        return options.isEmpty() ? null : options.get(0);
    }

    public boolean isSinglePage() {
        return singlePage;
    }

    public boolean hasNext(OptionsType type) {
        // The state is read at each call, so accepting diagnostics on its page allows moving on
        // without rebuilding the flow.
        if (type == OptionsType.DIAGNOSTICS && !state.isDiagnostics()) {
            return false;
        }
        // For [DIAGNOSTICS, ISSUE_ASSIST, SPECIAL_OFFERS], SPECIAL_OFFERS is at index 2, which
        // equals size - 1, so the result is false.
        return options.indexOf(type) < options.size() - 1;
    }

    public OptionsType next(OptionsType type) {
        // Callers must check hasNext first; for the last entry, index + 1 is past the end and get
        // throws.
        return options.get(options.indexOf(type) + 1);
    }

    public boolean hasPrevious(OptionsType type) {
        return options.indexOf(type) > 0;
    }

    /**
     * Likewise, call this only after hasPrevious returns true; for the first entry, index - 1 is
     * -1.
     */
    public OptionsType previous(OptionsType type) {
        return options.get(options.indexOf(type) - 1);
    }
}
