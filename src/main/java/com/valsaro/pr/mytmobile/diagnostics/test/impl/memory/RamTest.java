/*
 * Diagnostic test that fails when the share of used RAM exceeds a configured percentage.
 * validateParameters checks the limit with PercentUtils. createResult asks a RamStatsCollector for
 * a RamUsage, derives the used percentage from free and total memory, and returns a TestResult
 * carrying the full RamUsage for the result screen. Collection errors are logged and rethrown as
 * TestExecutionException.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.memory;

import android.content.Context;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResultActivityInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.exception.InvalidTestParametersException;
import com.valsaro.pr.mytmobile.diagnostics.test.exception.TestExecutionException;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.RamResultActivity;
import com.valsaro.selfhelp.R;

import java.io.Serializable;

import unnamed.BaseTest;
import unnamed.PercentUtils;

public class RamTest extends BaseTest {
    public RamTest(Context context) {
        super(context);
    }

    @Override
    protected void validateParameters(TestParameters params) throws InvalidTestParametersException {
        RamTest$Parameters testParams = params.getParameters(RamTest$Parameters.class);

        // The limit must pass PercentUtils.isValidPercentage, or the parameters are rejected.
        if (!PercentUtils.isValidPercentage(testParams.maxRamUsage)) {
            throw new InvalidTestParametersException("invalid value for maximum ram usage");
        }
    }

    @Override
    protected TestResult createResult() throws TestExecutionException {
        RamStatsCollector ramCollector = new RamStatsCollector(getContext());
        try {
            RamUsage ramUsage = ramCollector.collect();
            // Used percent is the complement of the free share. For example, with 1 GB free of 4
            // GB total, if toPercentage yields 25 then used is 75, which fails against a limit of
            // 70 and succeeds against a limit of 75.
            int usedRamPercent = 100 - PercentUtils.toPercentage(ramUsage.free, ramUsage.total);
            return new TestResult(usedRamPercent > getParameters(RamTest$Parameters.class).maxRamUsage
                    ? TestStatus.FAILURE
                    : TestStatus.SUCCESS,

                    getContext().getString(R.string.ram_usage, usedRamPercent), getTestId(),
                    ramUsage, getTestInfo());
        } catch (RamStatsCollector$CollectingException ex) {
            DebugLog.error(ex);
            // The collector's checked exception is logged, then converted to the
            // TestExecutionException this method declares.
            throw new TestExecutionException(ex);
        }
    }

    @Override
    public Class<? extends Serializable> getParametersClass() {
        return RamTest$Parameters.class;
    }

    @Override
    public TestInfo getTestInfo() {
        return new TestInfo(
                new TestResultActivityInfo(RamResultActivity.class, false),
                R.string.ram_test_label, R.string.ram_test_description);
    }
}
