/*
 * Reads the battery health code, wraps it in a serializable Result and turns it into a test result
 * with a status, a localized one-line description and a dialog-style result screen. performTest
 * builds the result, toStatus decides pass or fail from the code, and getTestInfo supplies the
 * label and description resources. The test takes no parameters.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.battery;

import android.content.Context;
import android.os.BatteryManager;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResultActivityInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.BatteryHealthResultActivity;
import com.valsaro.selfhelp.R;

import java.io.Serializable;

import unnamed.AbstractTest;
import unnamed.BatteryInfo;

/**
 * A test for a battery's health. Possible results for this test include:
 * <ul>
 * <li>Good
 * <li>Cold
 * <li>Dead
 * <li>Failed
 * <li>Overheat
 * <li>Over voltage
 * <li>Unknown
 * </ul>
 * 
 */
public class BatteryHealthTest extends AbstractTest {
    public static class Result implements Serializable {
        private static final long serialVersionUID = -7498140208413532964L;
        /**
         * Package-visible so that performTest can pass the raw code to toStatus.
         */
        final int health;

        public Result(final int health) {
            this.health = health;
        }

        public String getHealth(final Context context) {
            // Codes start at 1, so code n reads entry n-1 of the battery_health array, and code 2,
            // for example, takes entry 1; the array must list names in code order.
            return context.getResources().getStringArray(R.array.battery_health)[this.health - 1];
        }

        public int getHealthCode() {
            return this.health;
        }
    }

    /**
     * Overheat, dead, over-voltage and unspecified failure fail, and every other code, cold and
     * unknown included, passes.
     */
    private static TestStatus toStatus(final int health) {
        final TestStatus result;

        switch (health) {
        case BatteryManager.BATTERY_HEALTH_OVERHEAT:
        case BatteryManager.BATTERY_HEALTH_DEAD:
        case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
        case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
            result = TestStatus.FAILURE;
            break;

        default:
            result = TestStatus.SUCCESS;
        }

        return result;
    }

    public BatteryHealthTest(final Context context) {
        super(context);
    }

    @Override
    protected void validateParameters(final TestParameters parameters) {
        // not parametrized
    }

    @Override
    protected TestResult performTest() {
        final BatteryInfo batteryReader = new BatteryInfo(getContext());

        final int batteryHealth = batteryReader.getHealth();
        final Result result = new Result(batteryHealth);

        // The localized health name is formatted into the battery_health_value text, and the
        // Result is attached as data for the result activity.
        return new TestResult(toStatus(result.health), getContext().getString(R.string.battery_health_value,
                result.getHealth(getContext())), getTestParameters(), result, getTestInfo());
    }

    @Override
    public TestInfo getTestInfo() {
        // The true flag marks the result activity as a dialog, and a new TestInfo is built on each
        // call.
        return new TestInfo(new TestResultActivityInfo(BatteryHealthResultActivity.class, true),
                R.string.battery_health_test_label, R.string.battery_health_test_description);
    }
}
