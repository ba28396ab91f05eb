/*
 * Checks that screen brightness does not exceed a configured maximum. execute reads the current
 * level and the automatic mode through SettingsReader. Automatic mode always passes; otherwise the
 * level is compared with maxScreenBrightness from the parameters. A missing setting is logged and
 * surfaces as a TestExecutionException. The Result keeps both the level and the mode, even though
 * the level does not decide the outcome in automatic mode.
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
import com.valsaro.pr.mytmobile.diagnostics.test.exception.InvalidTestParametersException;
import com.valsaro.pr.mytmobile.diagnostics.test.exception.TestExecutionException;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.ScreenBrightnessResultActivity;
import com.valsaro.selfhelp.R;

import java.io.Serializable;

import unnamed.BrightnessValidator;
import unnamed.DiagnosticTest;
import unnamed.SettingsReader;

public class ScreenBrightnessTest extends DiagnosticTest {

    public ScreenBrightnessTest(final Context context) {
        super(context);
    }

    @Override
    protected void validateParameters(final TestParameters parameters) throws InvalidTestParametersException {

        final Parameters testParams = parameters.getParameters(ScreenBrightnessTest.Parameters.class);

        // The accepted range is whatever BrightnessValidator allows; any value it rejects raises
        // InvalidTestParametersException.
        if (!BrightnessValidator.isValidBrightness(testParams.maxScreenBrightness)) {
            throw new InvalidTestParametersException("invalid value for maximum screen brightness");
        }

    }

    @Override
    protected TestResult execute() throws TestExecutionException {

        try {

            // Brightness is read first, so a missing brightness setting ends the test with an
            // error even when automatic mode is on.
            final int brightness = SettingsReader.getScreenBrightness(this.getContext());
            final boolean autoBrightness = SettingsReader.isAutoBrightness(this.getContext());

            // read input data only when brightness is set manually
            final boolean isBrightnessOk = autoBrightness
                    || brightness <= this.loadParameters(ScreenBrightnessTest.Parameters.class).maxScreenBrightness;

            // prepare message
            final String message = autoBrightness ? this.getContext().getString(R.string.brightness_autu_value) : this.getContext().getString(
                    R.string.screen_brightness, brightness);

            // The limit is inclusive: with maxScreenBrightness 150, a level of 150 passes and 151
            // fails. In automatic mode the message omits the number, but the Result still stores
            // it.
            return new TestResult(isBrightnessOk ? TestStatus.SUCCESS : TestStatus.FAILURE, message,
                    this.getTestName(), new Result(brightness, autoBrightness), this.getInfo());

        } catch (final Settings.SettingNotFoundException e) {

            // The exception is logged and then passed on wrapped, so the run ends with an error
            // instead of a FAILURE result.
            DebugLog.logException(e);

            throw new TestExecutionException(e);

        }

    }

    @Override
    public Class<? extends Serializable> getParametersClass() {
        return ScreenBrightnessTest.Parameters.class;
    }

    @Override
    public TestInfo getInfo() {

        final TestResultActivityInfo activityInfo = new TestResultActivityInfo(ScreenBrightnessResultActivity.class,
                true);

        return new TestInfo(activityInfo, R.string.screen_brightness_test_label,
                R.string.screen_brightness_test_description);

    }

    /**
     * Structure for passing input parameters to {@link ScreenBrightnessTest} test.
     */
    static class Parameters implements Serializable {

        private static final long serialVersionUID = -2377112495187374025L;

        /**
         * Upper limit compared inclusively with the current level; BrightnessValidator checks it
         * during validation, and it is ignored in automatic mode.
         */
        int maxScreenBrightness;

        private Parameters() {}

    }

    /**
     * Data model for storing result of the {@link ScreenBrightnessTest} test.
     */
    public static class Result implements Serializable {

        private static final long serialVersionUID = 6604797305820391994L;

        /**
         * Stored as read, even when automatic mode is on.
         */
        private final int brightness;

        private final boolean auto;

        /**
         * Creates a new instance of result data.
         *
         * @param brightness Target brightness of the phone screen.
         * @param auto       Flag that indicate that automatic brightness value is in use.
         */
        public Result(final int brightness, final boolean auto) {

            this.brightness = brightness;
            this.auto = auto;

        }

        /**
         * Getter for the brightness of the phone screen.
         *
         * @return Brightness of the phone screen.
         */
        public int getBrightness() {
            return brightness;
        }

        /**
         * Returns true if auto brightness mode is used, false otherwise.
         */
        public boolean isAuto() {
            return auto;
        }

    }

}
