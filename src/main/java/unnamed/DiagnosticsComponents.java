package unnamed;

import android.content.Context;

/**
 * Holder of the diagnostics parts the Options screen uses: the scheduler of the regular
 * diagnostics run.
 */
public final class DiagnosticsComponents {

    private final Scheduler scheduler;

    private DiagnosticsComponents(Context context) {
        scheduler = new Scheduler(context);
    }

    public static DiagnosticsComponents get(Context context) {
        return new DiagnosticsComponents(context.getApplicationContext());
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    /**
     * Re-arms the scheduled diagnostics run through the app's {@link DiagnosticsScheduler}, so the
     * period, day and time chosen in the scheduler screens hold.
     */
    public static final class Scheduler {

        private final Context context;

        Scheduler(Context context) {
            this.context = context;
        }

        /**
         * Cancels the pending run and, while notifications and repeating are on, arms the next one.
         */
        public void reschedule() {
            DiagnosticsManager.getInstance(context).getScheduler().reschedule();
        }
    }
}
