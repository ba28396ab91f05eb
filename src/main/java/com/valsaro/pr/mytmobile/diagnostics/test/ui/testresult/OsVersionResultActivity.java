/*
 * Shows whether the firmware is outdated or current in a dialog that always offers the OS version
 * fix action.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.text.Html;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.selfhelp.R;

import unnamed.FixAction;
import unnamed.OsVersionFixAction;

public class OsVersionResultActivity extends TestResultDialogActivity {
    /**
     * Created once per activity and returned for every result.
     */
    private final FixAction osVersionFixAction = new OsVersionFixAction(this);

    @Override
    protected FixAction[] getActions(TestResult result) {
        return new FixAction[] {osVersionFixAction};
    }

    @Override
    protected void bindResult(TestResult result) {
        TextView textView;
        int resourceId;
        TestStatus testStatus = result.getStatus();

        // check the test status
        if (testStatus == TestStatus.FAILURE || testStatus == TestStatus.WARNING) {
            resourceId = R.string.outdated_firmware_message;
        } else {
            resourceId = R.string.uptodate_firmware_message;
        }

        // update the text view message
        textView = (TextView) findViewById(R.id.resultDescription);
        // The string is parsed as HTML, so markup in the resource is rendered as styled text.
        textView.setText(Html.fromHtml(getString(resourceId)));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dd_fix_os_version;
    }
}
