/*
 * Checks that the screen timeout setting stays within a configured maximum. execute reads the
 * timeout through SettingsReader and decides pass or fail from SettingsReader's auto and unlimited
 * checks together with maxScreenTimeout. The value is wrapped in a Result, whose formatter also
 * produces the test's message. A missing setting is logged and rethrown as a
 * TestExecutionException.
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
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.ScreenTimeoutResultActivity;
import com.valsaro.selfhelp.R;

import java.io.Serializable;

import unnamed.DiagnosticTest;
import unnamed.SettingsReader;

public class ScreenTimeoutTest extends DiagnosticTest {

    public ScreenTimeoutTest(final Context context) {
        super(context);
    }

    @Override
    protected void validateParameters(final TestParameters parameters) throws InvalidTestParametersException {

        final Parameters testParams = parameters.getParameters(ScreenTimeoutTest.Parameters.class);

        // Zero and negative maxima are rejected, so a limit that passes validation is always
        // positive.
        if (testParams.maxScreenTimeout <= 0) {
            throw new InvalidTestParametersException("invalid value for maximum screen timeout");
        }

    }

    @Override
    protected TestResult execute() throws TestExecutionException {

        try {

            final int screenTimeout = SettingsReader.getScreenTimeout(this.getContext());

            // Evaluates as (not unlimited and max >= timeout) or auto, because && binds tighter
            // than ||. An auto timeout passes regardless, and an unlimited one fails unless it
            // also counts as auto. Otherwise the limit is inclusive: with a max of 60, a timeout
            // of 60 passes and 61 fails. Parameters are loaded only when the timeout is not
            // unlimited, because of short-circuiting.
            final boolean isTimeoutOk = !SettingsReader.isUnlimitedTimeout(screenTimeout)
                    && this.loadParameters(ScreenTimeoutTest.Parameters.class).maxScreenTimeout >= screenTimeout
                    || SettingsReader.isAutoTimeout(screenTimeout);

            // The same Result supplies the message text, so the message and the stored value
            // always describe the same setting.
            final Result result = new Result(screenTimeout);

            return new TestResult(isTimeoutOk ? TestStatus.SUCCESS : TestStatus.FAILURE,
                    result.getFormattedScreenTimeout(this.getContext()), this.getTestName(), result, this.getInfo());

        } catch (final Settings.SettingNotFoundException e) {

            // Logging happens before wrapping; the run then ends with an error rather than with a
            // FAILURE status.
            DebugLog.logException(e);

            throw new TestExecutionException(e);

        }

    }

    @Override
    public Class<? extends Serializable> getParametersClass() {
        return ScreenTimeoutTest.Parameters.class;
    }

    @Override
    public TestInfo getInfo() {

        final TestResultActivityInfo activityInfo = new TestResultActivityInfo(ScreenTimeoutResultActivity.class,
                true);

        return new TestInfo(activityInfo, R.string.screen_timeout_test_label,
                R.string.screen_timeout_test_description);

    }

    /**
     * Structure for passing input parameters to {@link ScreenTimeoutTest} test.
     */
    static class Parameters implements Serializable {

        private static final long serialVersionUID = 925322463886839296L;

        /**
         * Inclusive upper bound in the same units SettingsReader returns; validation requires it
         * to be positive.
         */
        int maxScreenTimeout;

        private Parameters() {}

    }

    /**
     * Data model for result data.
     */
    public static class Result implements Serializable {

        private static final long serialVersionUID = -7905622751516119120L;

        private final int screenTimeout;

        /**
         * Creates new instance of result data.
         *
         * @param screenTimeout Screen timeout setting.
         */
        public Result(final int screenTimeout) {
            this.screenTimeout = screenTimeout;
        }

        /**
         * Static, so text can be produced from a raw value without a Result instance. It checks
         * auto first, then never, and otherwise formats the number into the screen_timeout string.
         * The never case uses isNeverTimeout, a different check from the isUnlimitedTimeout used
         * in execute's pass decision.
         */
        public static String formatScreenTimeout(final Context context, final int screenTimeout) {

            // prepare message
            return SettingsReader.isAutoTimeout(screenTimeout) ? context.getString(R.string.screen_timeout_auto) : SettingsReader
                    .isNeverTimeout(screenTimeout) ? context.getString(R.string.screen_timeout_never) : context
                    .getString(R.string.screen_timeout, screenTimeout);

        }

        /**
         * Returns formatted output of the screen timeout.
         *
         * @param context Application context to load text messages resources.
         */
        public String getFormattedScreenTimeout(final Context context) {
            // Delegates to formatScreenTimeout with the stored value, so execute's message and any
            // later display use the same formatting.
            return Result.formatScreenTimeout(context, this.screenTimeout);
        }


        /**
         * Getter for screen timeout setting.
         *
         * @return Screen timeout setting.
         */
        public int getScreenTimeout() {
            return screenTimeout;
        }

    }

}
