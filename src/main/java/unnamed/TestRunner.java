package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.diagnostics.app.PreferencesType;
import com.valsaro.pr.mytmobile.diagnostics.database.HistoryDatabase;
import com.valsaro.pr.mytmobile.diagnostics.diagnostic.TestExecutionStatus;
import com.valsaro.pr.mytmobile.diagnostics.diagnostic.TestGroup;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.exception.UnknownTestException;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Runs the device health tests of every test group, one run at a time, on a worker thread or on the
 * caller's (the diagnostics service's), and stores their results, each finished run also in the run
 * history; posts {@link DiagnosticStartedEvent}, a {@link TestResultUpdatedEvent} per
 * test and {@link DiagnosticCompletedEvent} on the main thread.
 */
public class TestRunner {
    /**
     * A run is owed: none has happened yet, or a scheduled one was skipped.
     */
    private static final String KEY_PENDING = "diagnostics_pending";

    private final Context context;

    private final TestManager testManager;

    private final SharedPreferences prefs;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TestExecutionStatus status = TestExecutionStatus.NONE;

    TestRunner(Context context, TestManager testManager) {
        this.context = context;
        this.testManager = testManager;
        prefs = context.getSharedPreferences(PreferencesType.CORE.name().toLowerCase(Locale.US), Context.MODE_PRIVATE);
    }

    public synchronized boolean isRunning() {
        return status == TestExecutionStatus.RUNNING;
    }

    public boolean isPending() {
        return prefs.getBoolean(KEY_PENDING, true);
    }

    /**
     * A scheduled run was skipped: the next view of Device Health may run it.
     */
    public void onDiagnosticsSkipped() {
        prefs.edit().putBoolean(KEY_PENDING, true).commit();
    }

    /**
     * The summary of the latest run, which may still be going.
     */
    public TestResultSummary getLastResult() {
        return new TestResultSummary(testManager.getResultController().getActiveResult());
    }

    public void runPending() {
        run();
    }

    /**
     * Starts a run unless one is going.
     */
    public void run() {
        synchronized (this) {
            if (status == TestExecutionStatus.RUNNING) {
                return;
            }
            status = TestExecutionStatus.RUNNING;
        }
        onRunStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                performRun();
            }
        }, "DeviceHealthRun").start();
    }

    /**
     * Runs the tests on the calling thread, after a run already going has finished, and gives the
     * run's summary and its id in the history.
     */
    public DiagnosticResult runTests(PromptPolicy policy) {
        synchronized (this) {
            while (status == TestExecutionStatus.RUNNING) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            status = TestExecutionStatus.RUNNING;
        }
        onRunStarted();
        long runId = performRun();
        return new DiagnosticResult(getLastResult(), runId, policy);
    }

    /**
     * Runs again, on the calling thread, the tests of the latest run whose result is a failure or
     * warning the user has not dismissed (such as one the user has just tried to fix), and updates
     * their results in it.
     */
    public void runSingleTest() {
        ResultController controller = testManager.getResultController();
        ActiveResult activeResult = controller.getActiveResult();
        if (activeResult == null) {
            return;
        }
        TestResultSummary summary = new TestResultSummary(activeResult);
        for (String testName : activeResult.getTestNames()) {
            if (summary.isAlert(testName)) {
                runTest(controller, activeResult, testName);
            }
        }
    }

    private void onRunStarted() {
        prefs.edit().putBoolean(KEY_PENDING, false).commit();
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                new DiagnosticStartedEvent().post();
            }
        });
    }

    /**
     * The id of the run in the history, or -1 when it could not be stored.
     */
    private long performRun() {
        long runId = -1;
        try {
            ResultController controller = testManager.getResultController();
            ActiveResult activeResult = controller.startNewResult();
            for (TestGroup group : TestGroup.values()) {
                for (String testName : group.getAssociatedTestNames()) {
                    runTest(controller, activeResult, testName);
                }
            }
            controller.completeResult(activeResult);
            runId = storeRun(activeResult);
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".performRun(): Failed.");
        } finally {
            synchronized (this) {
                status = TestExecutionStatus.COMPLETED;
                notifyAll();
            }
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    new DiagnosticCompletedEvent().post();
                }
            });
        }
        return runId;
    }

    private long storeRun(ActiveResult activeResult) throws Exception {
        Map<String, TestResult> results = new LinkedHashMap<String, TestResult>();
        for (String testName : activeResult.getTestNames()) {
            results.put(testName, activeResult.getResult(testName));
        }
        return HistoryDatabase.getInstance(context).addRun(activeResult.getCompletionTime(), results);
    }

    private void runTest(ResultController controller, ActiveResult activeResult, String testName) {
        try {
            TestResult result = testManager.runTest(testName);
            controller.updateResult(activeResult, testName, result);
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    new TestResultUpdatedEvent().post();
                }
            });
        } catch (UnknownTestException e) {
            // Tests not joined to the app yet have no result.
            DebugLog.d(getClass().getSimpleName() + ".runTest(): " + e.getMessage());
        }
    }

    private void postOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
