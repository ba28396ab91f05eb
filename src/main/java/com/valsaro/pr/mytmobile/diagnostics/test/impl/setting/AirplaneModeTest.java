/*
 * Diagnostic test that reads the airplane mode setting through SettingsReader and fails when it is
 * on. It takes no parameters, and getTestInfo points at its result screen.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import android.content.Context;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResultActivityInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AirplaneModeTestResultActivity;
import com.valsaro.selfhelp.R;

import unnamed.BaseTest;
import unnamed.SettingsReader;

public class AirplaneModeTest extends BaseTest {
    public AirplaneModeTest(Context context) {
        super(context);
    }

    @Override
    protected void validateParameters(TestParameters params) {
    }

    @Override
    protected TestResult createResult() {
        // The setting is read once, so the status, the on/off message and the
        // AirplaneModeTest$Result all reflect the same reading.
        boolean airplaneModeOn = SettingsReader.isAirplaneModeOn(getContext());
        return new TestResult(airplaneModeOn ? TestStatus.FAILURE : TestStatus.SUCCESS,

                getContext().getString(airplaneModeOn ? R.string.airplane_mode_on : R.string.airplane_mode_off), getTestId(),
                new AirplaneModeTest$Result(airplaneModeOn), getTestInfo());
    }

    @Override
    public TestInfo getTestInfo() {
        return new TestInfo(
                new TestResultActivityInfo(AirplaneModeTestResultActivity.class, true),
                R.string.airplane_mode_test_label, R.string.airplane_mode_test_description);
    }
}
