/*
 * Shows in a dialog whether the test found the device rooted, choosing between the rooted and
 * not-rooted strings from the result data; getActions is left to the parent.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.widget.TextView;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.setting.OsRootedTest.Result;
import com.valsaro.selfhelp.R;

public class OsRootedResultActivity extends TestResultDialogActivity {

    @Override
    protected void bindResult(TestResult result) {
        Result testResult = result.getData(Result.class);
        TextView statusTextView = (TextView) findViewById(R.id.rooted_status);
        statusTextView.setText(getString(testResult.isRooted() ? R.string.rooted : R.string.not_rooted));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dd_fix_os_rooted;
    }
}
