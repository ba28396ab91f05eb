package unnamed;

import android.view.View;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AbstractTestResultActivity;
import com.valsaro.selfhelp.R;

/** The Close option of a test result dialog: closes the dialog. */
public class CloseAction extends FixAction {
    public CloseAction(AbstractTestResultActivity activity) {
        super(activity, R.string.close);
    }

    @Override
    public void onClick(View view) {
        getActivity().finish();
    }
}
