package unnamed;

import com.valsaro.pr.mytmobile.diagnostics.diagnostic.TestGroup;
import com.valsaro.pr.mytmobile.diagnostics.diagnostic.TestGroupStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;

/**
 * What the latest device health run found, read from its {@link ActiveResult}: whether there is a
 * run at all, whether it has results and alerts, and the health of each test group.
 */
public class TestResultSummary {
    private final ActiveResult result;

    /**
     * A null result means no run has happened yet.
     */
    public TestResultSummary(ActiveResult result) {
        this.result = result;
    }

    /**
     * No run has happened yet.
     */
    public boolean isNew() {
        return result == null;
    }

    /**
     * At least one test gave a result.
     */
    public boolean isAvailable() {
        if (result != null) {
            for (String testName : result.getTestNames()) {
                if (!result.getResult(testName).isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * At least one test failed or warned and the user has not dismissed it.
     */
    public boolean hasAlerts() {
        if (result != null) {
            for (String testName : result.getTestNames()) {
                if (isAlert(testName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isAlert(String testName) {
        TestResult testResult = result == null ? null : result.getResult(testName);
        if (testResult == null || result.isDismissed(testName)) {
            return false;
        }
        TestStatus status = testResult.getStatus();
        return status == TestStatus.FAILURE || status == TestStatus.WARNING;
    }

    /**
     * Null when the test has no result.
     */
    public TestResult getResult(String testName) {
        return result == null ? null : result.getResult(testName);
    }

    /**
     * The share of the group's tests with a result that passed or were fixed, as a status;
     * UNKNOWN when none of them has a result.
     */
    public TestGroupStatus getGroupStatus(TestGroup group) {
        int tested = 0;
        int passed = 0;
        for (String testName : group.getAssociatedTestNames()) {
            TestResult testResult = getResult(testName);
            if (testResult != null && !testResult.isEmpty()) {
                tested++;
                if (testResult.getStatus() == TestStatus.SUCCESS || testResult.getStatus() == TestStatus.FIXED) {
                    passed++;
                }
            }
        }
        return tested == 0 ? TestGroupStatus.UNKNOWN : TestGroupStatus.forPercent(passed * 100 / tested);
    }

    /**
     * When the latest run finished, or 0 while it is going or before the first run.
     */
    public long getCompletionTime() {
        return result == null ? 0 : result.getCompletionTime();
    }
}
