package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Context;
import android.content.Intent;

import com.valsaro.pr.mytmobile.diagnostics.database.HistoryDatabase;
import com.valsaro.pr.mytmobile.diagnostics.diagnostic.DiagnosticMode;
import com.valsaro.pr.mytmobile.diagnostics.receiver.ShowDiagnosticsSuggestionReceiver;
import com.valsaro.pr.mytmobile.diagnostics.report.ReportGenerator;

/**
 * Acts on a run the diagnostics service performed: builds the run's report, and when a scheduled
 * run (or any run while the prompt policy is on) found alerts, has the suggestion notification shown.
 */
public class DiagnosticResultHandler {
    private final Context context;

    public DiagnosticResultHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public void handle(DiagnosticResult result, DiagnosticMode mode) {
        try {
            if (result.getRunId() != -1) {
                HistoryDatabase.Run run = HistoryDatabase.getInstance(context).getRun(result.getRunId());
                if (run != null) {
                    new ReportGenerator(context).getReport(run);
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".handle(): Failed.");
        }
        if ((mode == DiagnosticMode.SCHEDULED || result.getPolicy().isEnabled()) && result.getSummary().hasAlerts()) {
            context.sendBroadcast(new Intent(context, ShowDiagnosticsSuggestionReceiver.class));
        }
    }
}
