/*
 * Flags a device as rooted when an su executable exists at one fixed system path. A rooted device
 * is reported as FAILURE and any other as SUCCESS, each with a localized message, a serializable
 * Result and the TestInfo naming OsRootedResultActivity. No input parameters are read.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import android.content.Context;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResultActivityInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.OsRootedResultActivity;
import com.valsaro.selfhelp.R;

import java.io.File;
import java.io.Serializable;

import unnamed.DiagnosticTest;

public class OsRootedTest extends DiagnosticTest {

    public OsRootedTest(final Context context) {
        super(context);
    }

    private boolean hasSuBinary() {
        // Only this single location is checked, so an su binary placed anywhere else yields not
        // rooted.
        return new File("/system/xbin/su").exists();

    }

    @Override
    protected void validateParameters(final TestParameters parameters) {

    }

    @Override
    protected TestResult execute() {

        final boolean rooted = this.hasSuBinary();

        // The status is the inverse of the flag: rooted is the failing case, and the message
        // resource follows the same flag.
        return new TestResult(rooted ? TestStatus.FAILURE : TestStatus.SUCCESS, this.getContext()
                .getString(rooted ? R.string.rooted : R.string.not_rooted), this.getTestName(), new Result(
                rooted), this.getInfo());

    }

    @Override
    public TestInfo getInfo() {

        final TestResultActivityInfo activityInfo = new TestResultActivityInfo(OsRootedResultActivity.class,
                true);

        return new TestInfo(activityInfo, R.string.rooted_test_label, R.string.rooted_test_description);
    }

    /**
     * Data model for storing result of the {@link OsRootedTest} test.
     */
    public static final class Result implements Serializable {

        private static final long serialVersionUID = 687460119874666910L;

        private final boolean rooted;

        /**
         * Creates a new instance of result data.
         *
         * @param rooted Value indicating whether operating system is rooted or not.
         */
        Result(final boolean rooted) {
            // Package-private, so only code in this package can create results; code elsewhere can
            // only read them.
            this.rooted = rooted;
        }

        /**
         * Getter for rooted flag.
         *
         * @return True if operating system is rooted, false otherwise.
         */
        public boolean isRooted() {
            return rooted;
        }

    }

}
