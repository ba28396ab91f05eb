/*
 * Compares the build time of the installed firmware with a minimum taken from the parameters.
 * execute converts Build.TIME to seconds and stores it with the Build.DISPLAY string in a Result.
 * It reports SUCCESS when the required time is not later than the build time. The message joins
 * the Android release string with either an up-to-date or an update-available text.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import android.content.Context;
import android.os.Build;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResultActivityInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.exception.InvalidTestParametersException;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.OsVersionResultActivity;
import com.valsaro.selfhelp.R;

import java.io.Serializable;
import java.util.TimeZone;

import unnamed.DiagnosticTest;

public class OsVersionTest extends DiagnosticTest {

    public OsVersionTest(final Context context) {
        super(context);
    }

    @Override
    protected void validateParameters(final TestParameters parameters) throws InvalidTestParametersException {

        final Parameters testParams = parameters.getParameters(OsVersionTest.Parameters.class);

        // Only negative values are rejected; zero passes validation and is met by any build whose
        // computed time is non-negative.
        if(testParams.lastUpdate < 0){
            throw new InvalidTestParametersException("invalid value for last update");
        }

    }

    @Override
    protected TestResult execute() {

        // Build.TIME is in milliseconds; subtracting the default zone's raw offset and dividing by
        // 1000 gives seconds. Example: 1,500,000,000,000 ms with a +3,600,000 ms offset gives
        // 1,499,996,400. getRawOffset leaves out any daylight-saving shift.
        final long lastUpdate = (Build.TIME - TimeZone.getDefault().getRawOffset()) / 1000;

        final Result result = new Result(lastUpdate, Build.DISPLAY);

        final Parameters parameters = this.loadParameters(OsVersionTest.Parameters.class);
        // The comparison is inclusive, so a required value equal to the build time still counts as
        // current. parameters.lastUpdate must use the same seconds scale for the comparison to
        // mean anything.
        final boolean isOk = parameters.lastUpdate <= lastUpdate;
        final int messageId = isOk ? R.string.latest_firmware_is_used : R.string.firmware_update_available;

        // The two resource strings are joined with one space; android_version is formatted with
        // the release string.
        return new TestResult(isOk ? TestStatus.SUCCESS : TestStatus.FAILURE,
                this.getContext().getString(R.string.android_version, Build.VERSION.RELEASE) + " "
                        + this.getContext().getString(messageId), this.getTestName(), result, this.getInfo());
    }

    @Override
    public Class<? extends Serializable> getParametersClass() {
        return OsVersionTest.Parameters.class;
    }

    @Override
    public TestInfo getInfo() {

        final TestResultActivityInfo activityInfo = new TestResultActivityInfo(OsVersionResultActivity.class,
                true);

        return new TestInfo(activityInfo, R.string.os_version_test_label,
                R.string.os_version_test_description);
    }

    static class Parameters implements Serializable {

        private static final long serialVersionUID = -4823429453190010698L;

        /**
         * Minimum acceptable build time on the seconds scale that execute computes; validation
         * requires it to be non-negative.
         */
        long lastUpdate;

        private Parameters() {}

    }

    /**
     * Data model for result data of {@link OsVersionTest} test.
     */
    public static class Result implements Serializable {

        private static final long serialVersionUID = 6694252979495823735L;

        /**
         * Holds the seconds value computed in execute, not the raw Build.TIME milliseconds.
         */
        private final long lastUpdate;

        private final String firmwareVersion;

        /**
         * Constructor for result object of operating system test.
         *
         * @param lastUpdate      Time of the last update of operating system's version.
         * @param firmwareVersion Version of the firmware.
         */
        public Result(final long lastUpdate, final String firmwareVersion) {

            this.lastUpdate = lastUpdate;
            this.firmwareVersion = firmwareVersion;

        }

        /**
         * Retrieves firmware version string.
         *
         * @return Firmware version string.
         */
        public String getFirmwareVersion() {
            return this.firmwareVersion;
        }

        /**
         * Retrieves last update time.
         *
         * @return Last update time.
         */
        public long getLastUpdate() {
            return this.lastUpdate;
        }

    }

}
