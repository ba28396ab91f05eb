/*
 * Diagnostic test that counts running app processes and started or bound services through
 * ActivityManager, and warns when their sum exceeds a configured limit. validateParameters rejects
 * a non-positive limit. createResult queries the system, builds an AppsRunningTest$Result holding
 * both counts, and wraps it in a TestResult with a formatted message, the test id and the test
 * info. getTestInfo names the result screen and the label and description strings.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.memory;

import android.app.ActivityManager;
import android.content.Context;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResultActivityInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.exception.InvalidTestParametersException;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AppsRunningResultActivity;
import com.valsaro.selfhelp.R;

import java.io.Serializable;
import java.util.List;

import unnamed.BaseTest;

public class AppsRunningTest extends BaseTest {
    public AppsRunningTest(Context context) {
        super(context);
    }

    /**
     * Returns 0 for a null list; otherwise only entries passing the filter below are counted.
     */
    private int countRunningServices(List<ActivityManager.RunningServiceInfo> services) {
        int result = 0;
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                // only started or bound services that are not part of a persistent process count
                if ((service.started || service.clientLabel != 0)
                        && (service.flags & ActivityManager.RunningServiceInfo.FLAG_PERSISTENT_PROCESS) == 0) {
                    ++result;
                }
            }
        }
        return result;
    }

    /**
     * A null process list counts as zero processes instead of throwing.
     */
    private int countRunningProcesses(List<ActivityManager.RunningAppProcessInfo> processes) {
        return processes == null ? 0 : processes.size();
    }

    @Override
    protected void validateParameters(TestParameters params) throws InvalidTestParametersException {
        AppsRunningTest$Parameters testParams = params.getParameters(AppsRunningTest$Parameters.class);

        // A limit of zero or below is rejected here, so scoring compares against a positive
        // maximum.
        if (testParams.maxRunningApps <= 0) {
            throw new InvalidTestParametersException("invalid value for maximum running app count");
        }
    }

    @Override
    protected TestResult createResult() {
        ActivityManager activityManager = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        int processCount = countRunningProcesses(processes);

        // Integer.MAX_VALUE asks for as many service entries as the system will return, so the
        // limit argument cuts none off.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        int serviceCount = countRunningServices(services);

        AppsRunningTest$Result result = new AppsRunningTest$Result(processCount, serviceCount);

        // Processes and services are summed before the comparison. For example, 30 processes plus
        // 25 services against a limit of 50 gives 55 > 50, so WARNING; a sum of exactly 50 still
        // gives SUCCESS.
        return new TestResult(processCount + serviceCount > getParameters(AppsRunningTest$Parameters.class).maxRunningApps
                ? TestStatus.WARNING
                : TestStatus.SUCCESS,
                getContext().getString(R.string.apps_services_count, processCount, serviceCount), getTestId(),
                result, getTestInfo());
    }

    @Override
    public Class<? extends Serializable> getParametersClass() {
        return AppsRunningTest$Parameters.class;
    }

    @Override
    public TestInfo getTestInfo() {
        return new TestInfo(
                new TestResultActivityInfo(AppsRunningResultActivity.class, true),
                R.string.running_apps_test_label, R.string.running_apps_test_description);
    }
}
