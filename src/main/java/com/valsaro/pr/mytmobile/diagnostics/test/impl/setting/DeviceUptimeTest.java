/*
 * Fails when the device has run too long since its last boot. validateParameters demands a
 * positive maxUptime. execute takes uptime in seconds from SystemClock.elapsedRealtime, which
 * keeps counting through deep sleep, and passes only when it is below the limit. The formatted
 * uptime itself becomes the result message.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import android.content.Context;
import android.os.SystemClock;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResultActivityInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.exception.InvalidTestParametersException;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.DeviceUptimeResultActivity;
import com.valsaro.selfhelp.R;

import java.io.Serializable;

import unnamed.AbstractTest;

public class DeviceUptimeTest extends AbstractTest {

    public DeviceUptimeTest(Context context) {
        super(context);
    }

    @Override
    protected void validateParameters(TestParameters testParameters) throws InvalidTestParametersException {
        if (testParameters.getParameters(DeviceUptimeTest$Parameters.class).maxUptime <= 0L) {
            throw new InvalidTestParametersException("invalid value for max uptime");
        }
    }

    @Override
    protected TestResult execute() {
        // Dividing by 1000 truncates to whole seconds, matching the unit of maxUptime.
        DeviceUptimeTest$Result result = new DeviceUptimeTest$Result(SystemClock.elapsedRealtime() / 1000L);
        // The check is strictly less than. With maxUptime 86400, an uptime of 86399 passes and
        // exactly 86400 fails.
        TestStatus status = result.uptime < getParameters(DeviceUptimeTest$Parameters.class).maxUptime
                                ? TestStatus.SUCCESS
                                : TestStatus.FAILURE;

        return new TestResult(status, result.getFormattedUptime(getContext()), getName(), result, getInfo());
    }

    @Override
    public Class<? extends Serializable> getParametersClass() {
        return DeviceUptimeTest$Parameters.class;
    }

    @Override
    public TestInfo getInfo() {
        return new TestInfo(new TestResultActivityInfo(DeviceUptimeResultActivity.class, true),
                R.string.uptime_test_label,
                R.string.uptime_test_description);
    }
}
