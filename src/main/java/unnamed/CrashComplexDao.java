package unnamed;

import android.content.Context;

import com.valsaro.pr.mytmobile.issueassist.throughput.model.MeasurementType;

/**
 * The IssueAssist handlers' store: issue reports go to the Issue Assist history (IssueAssistStore),
 * the latest throughput measurement of each type to the "issue_assist_throughput" preferences.
 */
public class CrashComplexDao {
    private static final String PREFS_NAME = "issue_assist_throughput";

    private final Context context;

    public CrashComplexDao(Context context) {
        this.context = context.getApplicationContext();
    }

    public void saveReport(EventCode eventCode) {
        IssueAssistStore.record(context, eventCode);
    }

    /** Keeps a measurement: the bytes moved, in how many milliseconds, and the rate in kbit/s. */
    public void saveMeasurement(MeasurementType type, long bytes, long millis) {
        long kbps = millis > 0 ? bytes * 8 / millis : 0;
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong(type.name() + "_bytes", bytes)
                .putLong(type.name() + "_millis", millis)
                .putLong(type.name() + "_kbps", kbps)
                .putLong(type.name() + "_time", System.currentTimeMillis())
                .commit();
    }
}
