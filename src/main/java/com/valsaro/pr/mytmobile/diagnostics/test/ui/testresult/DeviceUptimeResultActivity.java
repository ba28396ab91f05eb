/*
 * Shows device uptime in a dialog, taking the text already formatted by the test's result data,
 * with this activity as context, and putting it in the uptime view.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.widget.TextView;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.setting.DeviceUptimeTest$Result;
import com.valsaro.selfhelp.R;

public class DeviceUptimeResultActivity extends TestResultDialogActivity {

    @Override
    protected void bindResult(TestResult result) {
        String formattedUptime = result.getData(DeviceUptimeTest$Result.class).getFormattedUptime(this);
        TextView uptimeTextView = (TextView) findViewById(R.id.uptime);
        uptimeTextView.setText(formattedUptime);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dd_fix_uptime;
    }
}
