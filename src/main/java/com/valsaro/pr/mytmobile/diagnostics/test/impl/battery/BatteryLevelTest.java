/*
 * Checks the battery charge level against a configured minimum percentage and passes whenever the
 * device is charging. validateParameters must accept the Parameters object before performTest
 * reads minBatteryLevel from it. The reading goes into a Result that carries the level and power
 * source to the result activity.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.battery;

import android.content.Context;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResultActivityInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.exception.InvalidTestParametersException;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.BatteryLevelResultActivity;
import com.valsaro.selfhelp.R;

import java.io.Serializable;

import unnamed.AbstractTest;
import unnamed.BatteryInfo;
import unnamed.Validation;

/**
 * A test for a battery's level (in percent).
 * 
 */
public class BatteryLevelTest extends AbstractTest {
    /**
     * Parameter holder that TestParameters must wrap for this test, and validateParameters checks
     * it.
     */
    static class Parameters implements Serializable {
        private static final long serialVersionUID = 6685278469283971897L;

        /**
         * A percentage, checked by Validation.isValidPercentage, and at 0 no non-negative level
         * can fail.
         */
        int minBatteryLevel;

        private Parameters() {
        }
    }

    public static class Result implements Serializable {
        private static final long serialVersionUID = -4186661804241432124L;

        private final String powerSource;
        final int level;

        Result(final int level, final String powerSource) {
            this.level = level;
            this.powerSource = powerSource;
        }

        public int getLevel() {
            return this.level;
        }

        public String getPowerSource() {
            return this.powerSource;
        }

        public boolean isCharging() {
            // Any source other than the exact string "battery", null included, counts as charging.
            return !"battery".equals(this.powerSource);
        }
    }

    public BatteryLevelTest(final Context context) {
        super(context);
    }

    @Override
    protected void validateParameters(final TestParameters parameters) throws InvalidTestParametersException {
        // getParameters casts, so a parameter object of another class throws ClassCastException
        // here instead of the validation exception.
        final Parameters params = parameters.getParameters(Parameters.class);
        if (!Validation.isValidPercentage(params.minBatteryLevel)) {
            throw new InvalidTestParametersException("invalid value for minimum battery level");
        }
    }

    @Override
    protected TestResult performTest() {
        final BatteryInfo batteryReader = new BatteryInfo(getContext());

        final int batteryLevel = batteryReader.getLevel();
        final String powerSource = batteryReader.getPowerSource();

        final Result result = new Result(batteryLevel, powerSource);
        final String briefDescription;
        // The decision uses BatteryInfo's own charging flag, not Result.isCharging; with a minimum
        // of 20, level 15 fails unless charging, while level 20 passes because the check is
        // strictly greater.
        final boolean charging = batteryReader.isCharging();
        if (charging) {
            briefDescription = getContext().getString(R.string.battery_is_charging);
        } else {
            // A level of 42 gives the battery_level text, a space and "42%".
            briefDescription = getContext().getString(R.string.battery_level) + " " + result.level + "%";
        }
        // Fails only when not charging and the level is below the configured minimum.
        return new TestResult(!charging && this.getParameters(Parameters.class).minBatteryLevel > result.level
                ? TestStatus.FAILURE : TestStatus.SUCCESS, briefDescription, this.getTestParameters(), result,
                getTestInfo());
    }

    @Override
    public Class<? extends Serializable> getParametersClass() {
        // Reports Parameters as the class this test expects inside its TestParameters.
        return Parameters.class;
    }

    @Override
    public TestInfo getTestInfo() {
        return new TestInfo(new TestResultActivityInfo(BatteryLevelResultActivity.class, true),
                R.string.battery_level_test_label, R.string.battery_level_test_description);
    }
}
