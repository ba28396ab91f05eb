/*
 * Reads whether GPS is on through SettingsReader. An enabled GPS gives FAILURE with gps_enabled,
 * and a disabled one gives SUCCESS with gps_disabled. The test needs no parameters, and the flag
 * goes into a GpsTest$Result shown by GpsResultActivity.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import android.content.Context;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResultActivityInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.GpsResultActivity;
import com.valsaro.selfhelp.R;

import unnamed.AbstractTest;
import unnamed.SettingsReader;

public class GpsTest extends AbstractTest {

    public GpsTest(Context context) {
        super(context);
    }

    @Override
    protected void validateParameters(TestParameters testParameters) {
        //nothing to validate
    }

    @Override
    protected TestResult execute() {
        TestStatus status;
        int message;

        boolean enabled = SettingsReader.isGpsEnabled(getContext());
        if (enabled) {
            status = TestStatus.FAILURE;
            message = R.string.gps_enabled;
        } else {
            status = TestStatus.SUCCESS;
            message = R.string.gps_disabled;
        }
        return new TestResult(status, getContext().getString(message), getName(), new GpsTest$Result(enabled), getInfo());

    }

    @Override

    public TestInfo getInfo() {
        return new TestInfo(new TestResultActivityInfo(GpsResultActivity.class, true),
                            R.string.gps_test_label,
                            R.string.gps_test_description);
    }
}
