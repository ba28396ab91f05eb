package unnamed;

import android.content.Context;

/**
 * Process-wide entry to the device health engine for its screens: the {@link TestRunner} and,
 * through it, the latest results, and the {@link DiagnosticsScheduler} of the regular run.
 */
public final class DiagnosticsManager {
    private static DiagnosticsManager instance;

    private final TestRunner testRunner;

    private final DiagnosticsScheduler scheduler;

    private DiagnosticsManager(Context context) {
        testRunner = new TestRunner(context, TestManager.getInstance(context));
        scheduler = new DiagnosticsScheduler(context);
    }

    public static synchronized DiagnosticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new DiagnosticsManager(context.getApplicationContext());
        }
        return instance;
    }

    public TestRunner getTestRunner() {
        return testRunner;
    }

    public DiagnosticsScheduler getScheduler() {
        return scheduler;
    }
}
