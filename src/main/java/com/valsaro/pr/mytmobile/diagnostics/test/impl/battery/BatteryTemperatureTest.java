/*
 * Reads the battery temperature, shows it in Fahrenheit in the brief description and fails when
 * BatteryInfo reports overheating. The pass or fail decision comes only from that overheat flag,
 * not from the stored reading. The Result keeps the raw reading for the result activity.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.battery;

import android.content.Context;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResultActivityInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.BatteryTemperatureResultActivity;
import com.valsaro.selfhelp.R;

import java.io.Serializable;

import unnamed.AbstractTest;
import unnamed.BatteryInfo;

/**
 * A battery temperature test.
 * 
 */
public class BatteryTemperatureTest extends AbstractTest {
    public static class Result implements Serializable {
        private static final long serialVersionUID = -1912193106515322730L;

        /**
         * Raw reading, treated as degrees Celsius by the conversion below.
         */
        private final int temperature;

        public Result(final int temperature) {
            this.temperature = temperature;
        }

        public int getFahrenheitTemperature() {
            // Rounds C times 1.8 and then adds 32, so 37 gives round(66.6) = 67, plus 32 = 99; the
            // cast is needed because Math.round on a double returns a long.
            return (int) Math.round(this.temperature * 1.8) + 32;
        }
    }

    public BatteryTemperatureTest(final Context context) {
        super(context);
    }

    @Override
    protected void validateParameters(final TestParameters parameters) {
        // not parametrized
    }

    @Override
    protected TestResult performTest() {
        final BatteryInfo batteryInfo = new BatteryInfo(getContext());
        final Result result = new Result(batteryInfo.getTemperature());
        // The Fahrenheit value shown has no bearing on the status.
        final TestStatus testStatus =
                batteryInfo.isOverheated() ? TestStatus.FAILURE : TestStatus.SUCCESS;
        // The converted temperature is formatted into the battery_temperature text for the
        // one-line description.
        return new TestResult(testStatus, getContext().getString(R.string.battery_temperature, result.getFahrenheitTemperature()), getTestParameters(),
                result, getTestInfo());
    }

    @Override
    public TestInfo getTestInfo() {
        return new TestInfo(new TestResultActivityInfo(BatteryTemperatureResultActivity.class, true),
                R.string.battery_temperature_test_label, R.string.battery_temperature_test_description);
    }
}
