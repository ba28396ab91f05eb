package unnamed;

import android.view.View;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AbstractTestResultActivity;

/**
 * One option row of a test result dialog: a label and what a tap on it does.
 */
public abstract class FixAction implements View.OnClickListener {
    private final AbstractTestResultActivity activity;

    private final int labelResId;

    protected FixAction(AbstractTestResultActivity activity, int labelResId) {
        this.activity = activity;
        this.labelResId = labelResId;
    }

    /**
     * String resource id of the option's label.
     */
    public int getLabel() {
        return labelResId;
    }

    protected AbstractTestResultActivity getActivity() {
        return activity;
    }
}
