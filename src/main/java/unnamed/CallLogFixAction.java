package unnamed;


import android.content.Intent;
import android.provider.CallLog;
import android.view.View;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AbstractTestResultActivity;
import com.valsaro.selfhelp.R;

/**
 * Option of the call log result dialog: opens the phone's call log, where entries are deleted,
 * and closes the dialog.
 */
public class CallLogFixAction extends FixAction {
    public CallLogFixAction(AbstractTestResultActivity activity) {
        super(activity, R.string.open_call_log);
    }

    @Override
    public void onClick(View view) {
        openFix(new Intent(Intent.ACTION_VIEW, CallLog.Calls.CONTENT_URI));
        getActivity().finish();
    }
}
