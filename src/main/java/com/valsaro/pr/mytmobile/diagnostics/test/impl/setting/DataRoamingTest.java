/*
 * Treats enabled data roaming as a problem. execute reads the setting through SettingsReader and
 * returns FAILURE with roaming_enabled when it is on, or SUCCESS with roaming_disabled when it is
 * off. The flag goes into a DataRoamingTest$Result shown by DataRoamingResultActivity. The test
 * uses no parameters, so validateParameters accepts any input.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import android.content.Context;
import android.provider.Settings;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResultActivityInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.exception.TestExecutionException;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.DataRoamingResultActivity;
import com.valsaro.selfhelp.R;

import unnamed.AbstractTest;
import unnamed.SettingsReader;

public class DataRoamingTest extends AbstractTest {

    public DataRoamingTest(Context context) {
        super(context);
    }

    @Override
    protected void validateParameters(TestParameters testParameters) {
        //nothing to validate
    }

    @Override
    protected TestResult execute() throws TestExecutionException {
        TestStatus status;
        int message;

        try {
            boolean dataRoaming = SettingsReader.isDataRoamingEnabled(getContext());
            if (dataRoaming) {
                status = TestStatus.FAILURE;
                message = R.string.roaming_enabled;
            } else {
                status = TestStatus.SUCCESS;
                message = R.string.roaming_disabled;
            }

            return new TestResult(status, getContext().getString(message), getName(), new DataRoamingTest$Result(dataRoaming), getInfo());
        } catch (Settings.SettingNotFoundException e) {
            DebugLog.logExceptionWithStackTrace(e);
            throw new TestExecutionException(e);
        }
    }

    @Override

    public TestInfo getInfo() {
        return new TestInfo(new TestResultActivityInfo(DataRoamingResultActivity.class, true),
                            R.string.roaming_test_label,
                            R.string.roaming_test_description);
    }
}
