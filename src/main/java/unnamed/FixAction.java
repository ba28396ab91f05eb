package unnamed;

import android.content.Intent;
import android.view.View;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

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

    /**
     * Opens the screen where the user fixes the issue and takes the result as dismissed.
     */
    protected void openFix(Intent intent) {
        try {
            activity.startActivity(intent);
            activity.dismissResult();
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
