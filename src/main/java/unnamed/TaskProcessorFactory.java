package unnamed;

import android.content.Context;

import com.valsaro.pr.mytmobile.diagnostics.apptracker.AppTracker;

/**
 * Builds the diagnostics task service's {@link TaskProcessor} with the parts it works on.
 */
public class TaskProcessorFactory {
    private final Context context;

    public TaskProcessorFactory(Context context) {
        this.context = context;
    }

    public TaskProcessor create() {
        return new TaskProcessor(context, DiagnosticsManager.getInstance(context).getScheduler(), new AppTracker(context));
    }
}
