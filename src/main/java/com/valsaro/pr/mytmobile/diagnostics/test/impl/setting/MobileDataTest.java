/*
 * Reports whether mobile data is switched on. execute first asks SettingsReader whether the device
 * supports mobile data at all, then reads the enabled flag. The flag becomes a SUCCESS or FAILURE
 * TestResult with a localized message, a serializable Result snapshot and the TestInfo that names
 * MobileDataResultActivity. No input parameters are read.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import android.content.Context;
import android.provider.Settings;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResultActivityInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.exception.TestExecutionException;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.MobileDataResultActivity;
import com.valsaro.selfhelp.R;

import java.io.Serializable;

import unnamed.DiagnosticTest;
import unnamed.SettingsReader;

public class MobileDataTest extends DiagnosticTest {

    public MobileDataTest(final Context context) {
        super(context);
    }

    /**
     * Accepts any parameters, including none, because execute reads no input values.
     */
    @Override
    protected void validateParameters(final TestParameters parameters) {

    }

    @Override
    protected TestResult execute() throws TestExecutionException {

        final Context ctx = this.getContext();

        try {

            // keeps the settings exception reachable for the catch below
            if (false) {
                throw (Settings.SettingNotFoundException) null;
            }

            // check if mobile data is supported
            if (!SettingsReader.isMobileDataSupported(ctx)) {
                // An unsupported device ends the run with an exception rather than a FAILURE
                // result, so callers get an error instead of a disabled verdict.
                throw new TestExecutionException("mobile data is not supported on this device");
            }

            // Enabled maps to SUCCESS and the mobile_data_enabled text; disabled maps to FAILURE
            // and the mobile_data_disabled text.
            final boolean mobileDataEnabled = SettingsReader.isMobileDataEnabled(ctx);

            // prepare message
            final String message = mobileDataEnabled ? ctx.getString(R.string.mobile_data_enabled)
                    : ctx.getString(R.string.mobile_data_disabled);

            // prepare test status
            final TestStatus status = mobileDataEnabled ? TestStatus.SUCCESS : TestStatus.FAILURE;

            // produce test result
            final Result result = new Result(mobileDataEnabled);

            return new TestResult(status, message, this.getTestName(), result, this.getInfo());

        } catch (final Settings.SettingNotFoundException e) {
            // The setting exception is not passed on; only this fixed message reaches the caller.
            throw new TestExecutionException("cannot retrieve mobile data");
        }

    }

    @Override
    public TestInfo getInfo() {

        // A new descriptor is built on every call; execute also calls this method to attach the
        // descriptor to each result.
        final TestResultActivityInfo activityInfo = new TestResultActivityInfo(
                MobileDataResultActivity.class, true);

        return new TestInfo(activityInfo, R.string.mobile_data_test_label,
                R.string.mobile_data_test_description);

    }

    /**
     * Data model for storing information about mobile data state.
     */
    public static class Result implements Serializable {

        private static final long serialVersionUID = 5585014328763076480L;

        /**
         * Set once at construction and never changed, so the stored result keeps the state seen
         * when the test ran.
         */
        private final boolean mobileDataEnabled;

        /**
         * Creates a new instance of result data.
         *
         * @param mobileDataEnabled Flag indicating if mobile data is enabled.
         */
        public Result(final boolean mobileDataEnabled) {

            this.mobileDataEnabled = mobileDataEnabled;

        }

        /**
         * Returns {@code true} if mobile data is enabled, {@code false} otherwise.
         */
        public boolean isMobileDataEnabled() {
            return mobileDataEnabled;
        }

    }

}
