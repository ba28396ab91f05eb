/*
 * Runs device diagnostics when it receives a performDiagnostic intent, holding a partial wake lock
 * for the whole request. onCreate takes the test runner, settings and status tracker from the
 * application's diagnostics component, and onHandleIntent then reads the mode extra and dispatches
 * on it. Normal runs always test; scheduled runs may be skipped on unsupported devices and report
 * to the status tracker; single-test requests go straight to the runner. IntentService queues
 * intents onto one worker thread, so requests are handled one at a time.
 */
package com.valsaro.pr.mytmobile.diagnostics.diagnostic;

import android.app.IntentService;
import android.content.Intent;
import android.os.PowerManager;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import unnamed.DiagnosticEventLogger;
import unnamed.DeviceCapabilities;
import unnamed.DiagnosticsComponent;
import unnamed.DiagnosticsComponentProvider;
import unnamed.PromptPolicy;
import unnamed.DiagnosticSettings;
import unnamed.TestRunner;
import unnamed.DiagnosticResultHandler;
import unnamed.DiagnosticResult;
import unnamed.StatusTracker;

public class DiagnosticService extends IntentService {

    private DiagnosticSettings settings;
    private TestRunner testRunner;
    private StatusTracker statusTracker;
    /**
     * Result handler built for this service instance in onCreate, not taken from the component.
     */
    private DiagnosticResultHandler executor;

    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public DiagnosticService() {
        super(DiagnosticService.class.getSimpleName());
    }

    /**
     * A missing extra means NORMAL, while a present but unrecognized or null value becomes
     * UNKNOWN, since valueOf throws and the catch covers every exception. For example, "SCHEDULED"
     * gives SCHEDULED, but "scheduled" gives UNKNOWN because valueOf is case-sensitive.
     */
    private DiagnosticMode parseMode(Intent intent) {
        DiagnosticMode res;

        if (intent.hasExtra("diagnosticMode")) {
            try {
                res = DiagnosticMode.valueOf(intent.getStringExtra("diagnosticMode"));
            } catch (Exception e) {
                res = DiagnosticMode.UNKNOWN;
            }
        } else {
            res = DiagnosticMode.NORMAL;
        }

        return res;
    }

    /**
     * Returns true only when tests actually ran and their result went to the handler with the
     * mode; false means the runner was told the run was skipped.
     */
    private boolean runDiagnostics(DiagnosticMode mode) {
        boolean res;

        PromptPolicy policy = settings.getPromptPolicy();

        if (shouldSkipDiagnostics(mode)) {
            testRunner.onDiagnosticsSkipped();

            res = false;
        } else {
            DiagnosticResult testResult = testRunner.runTests(policy);
            executor.handle(testResult, mode);

            res = true;
        }

        return res;
    }

    /**
     * Skips only scheduled runs on devices that DeviceCapabilities reports as unsupported; a
     * normal run goes ahead regardless of support.
     */
    private boolean shouldSkipDiagnostics(DiagnosticMode mode) {
        boolean res = false;

        if (!DeviceCapabilities.isSupported(this) && mode == DiagnosticMode.SCHEDULED) {
            res = true;
        }

        return res;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The cast needs the Application class to implement DiagnosticsComponentProvider, or
        // service creation fails with ClassCastException.
        DiagnosticsComponentProvider app = (DiagnosticsComponentProvider) getApplication();

        DiagnosticsComponent component = app.getDiagnosticsComponent();
        testRunner = component.getTestRunner();
        settings = component.getSettings();
        statusTracker = component.getStatusTracker();

        executor = new DiagnosticResultHandler(this);
    }

    /**
     * The IntentService calls this method from the default worker thread with the intent that started the service. When
     * this method returns, IntentService stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // Keeps the CPU awake while tests run; the finally block releases the lock even if
        // handling throws.
        wl.acquire();

        try {
            // Intents with any other action are ignored, though the wake lock is still taken and
            // released.
            if ("performDiagnostic".equals(intent.getAction())) {
                DiagnosticMode mode = parseMode(intent);
                boolean performed;

                switch (mode) {
                    // An unrecognized mode is only logged; no tests run.
                    case UNKNOWN:
                        DebugLog.d("unknown diagnostics mode received: " + intent.getStringExtra("diagnosticMode"));

                        break;
                    case NORMAL:
                        runDiagnostics(mode);

                        break;
                    case SCHEDULED:
                        // onScheduledRunFinished is called whether or not the run was skipped,
                        // while onScheduledRunPerformed and the event log happen only when tests
                        // ran.
                        performed = runDiagnostics(mode);

                        if (performed) {
                            statusTracker.onScheduledRunPerformed();

                            new DiagnosticEventLogger().logScheduledRun();
                        }

                        statusTracker.onScheduledRunFinished();
                        break;
                    case SINGLE_TEST:
                        testRunner.runSingleTest();
                        break;
                }
            }
        } finally {
            wl.release();
        }
    }
}
