/*
 * Shows the call-log test result in a dialog: the number of call-log entries reported by the test
 * is formatted into a sentence, and the call-log fix action is always offered.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.widget.TextView;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.space.CallLogTest.Result;
import com.valsaro.selfhelp.R;

import unnamed.CallLogFixAction;
import unnamed.FixAction;

public class CallLogResultActivity extends TestResultDialogActivity {

    private int callLogEntries;
    private TextView entriesText;
    private final FixAction fixAction = new CallLogFixAction(this);

    @Override
    protected FixAction[] getActions(TestResult result) {
        return new FixAction[] {fixAction};
    }

    @Override
    protected void bindResult(TestResult result) {

        // Stores the count in a field before showEntriesText runs, because that method reads it
        // from the field rather than taking a parameter.
        callLogEntries = result.getData(Result.class).getCallLogEntriesNumber();
        entriesText = (TextView) findViewById(R.id.call_log_entries_info);
        showEntriesText();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dd_fix_call_log;
    }

    private void showEntriesText() {
        // The count fills the format argument of the string resource, so a result of 42 entries
        // gives that sentence with 42 substituted.
        String entriesText = getResources().getString(R.string.call_log_entries_text, callLogEntries);
        this.entriesText.setText(entriesText);
    }
}
