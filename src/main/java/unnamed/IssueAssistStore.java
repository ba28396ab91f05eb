/*
 * Keeps Network Issue Assist's state: the opt-in and the listeners told of its changes, recorded
 * issue reports, SIM id, run and feedback times and the server key. Switching the opt-in off or on
 * stops the IssueAssist service or starts it on its coverage action. record appends each report
 * both to a history file and to a to-send file, clears the sent flag and refreshes the in-memory
 * copy of the history; clearReportIssues empties only the to-send file, clearSimData empties both.
 * Methods that touch the files or the cache are synchronized on the class, and each file is
 * rewritten whole through a temporary file.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.pr.mytmobile.data.ApplicationConfig;
import com.valsaro.pr.mytmobile.data.IssueAssistFeedbackEntry;
import com.valsaro.pr.mytmobile.data.ReportIssueData;
import com.valsaro.pr.mytmobile.issueassist.base.service.IssueAssistService;
import com.valsaro.pr.mytmobile.issueassist.base.service.IssueAssistServiceAction;
import com.valsaro.pr.mytmobile.secureconnection.content.parser.JsonHelper;
import com.valsaro.pr.mytmobile.secureconnection.queue.AsyncExecutionResult;
import com.valsaro.pr.mytmobile.secureconnection.queue.IOperationResultListener;
import com.valsaro.pr.mytmobile.secureconnection.queue.NetworkOperationQueue;
import com.valsaro.pr.mytmobile.secureconnection.queue.SecureSendDataOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Network Issue Assist state: the opt-in and its listeners, the recorded issue reports (history and
 * the ones not yet sent, each in a file), SIM id, run and feedback times and the server key (in the
 * "issue_assist" preferences); switching it on starts the IssueAssist service's coverage watch.
 */
public final class IssueAssistStore {

    private static final String PREFS_NAME = "issue_assist";
    private static final String KEY_ENABLED = "issue_assist_enabled";
    private static final String KEY_SIM_ID = "sim_id";
    private static final String KEY_LAST_RUN_TIME = "last_run_time";
    private static final String KEY_LAST_FEEDBACK_TIME = "last_feedback_time";
    private static final String KEY_PUBLIC_KEY = "server_public_key";
    private static final String KEY_REPORT_SENT = "report_sent";

    private static final String HISTORY_FILE = "issue_assist_history";
    private static final String REPORT_ISSUES_FILE = "issue_assist_report_issues";

    private static final String FEEDBACK_METHOD = "SendFeedback";

    /**
     * Copy-on-write, so setEnabled can walk the listeners while a callback adds or removes one.
     */
    private static final List<IssueAssistListener> listeners = new CopyOnWriteArrayList<IssueAssistListener>();

    /**
     * The history in memory; null means not yet read, and getReports reads the file then.
     */
    private static ReportIssueData[] reports;

    private IssueAssistStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // opt-in

    public static boolean isEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ENABLED, false);
    }

    public static boolean isAssistEnabled(Context context) {
        return isEnabled(context);
    }

    public static boolean isAssistOn(Context context) {
        return isEnabled(context);
    }

    /**
     * Stores the opt-in; listeners are told when it changes.
     */
    public static void setEnabled(Context context, boolean enabled) {
        // Compared before the write, so setting the value it already has still stores it but tells
        // no listener and neither starts nor stops the service.
        boolean changed = isEnabled(context) != enabled;
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).commit();
        if (changed) {
            for (IssueAssistListener listener : listeners) {
                try {
                    // A failing listener is logged and the rest are still told; the service is
                    // started or stopped regardless.
                    listener.onIssueAssistChanged(enabled);
                } catch (Exception e) {
                    DebugLog.logException(e, IssueAssistStore.class.getSimpleName() + ".setEnabled(): Failed.");
                }
            }
            // The IssueAssist service watches the coverage while Issue Assist is on.
            Intent service = new Intent(context, IssueAssistService.class);
            if (enabled) {
                // Started only on a change from off to on, with the coverage initialization
                // action; a change to off stops it.
                context.startService(service.setAction(IssueAssistServiceAction.COVERAGE_INITIALIZATION.name()));
            } else {
                context.stopService(service);
            }
        }
    }

    public static void addListener(IssueAssistListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(IssueAssistListener listener) {
        listeners.remove(listener);
    }

    /**
     * The UE header's fix flag: Issue Assist is on and the app configuration allows the employee fix.
     */
    public static boolean isFixEnabled(Context context) {
        ApplicationConfig config = ApplicationConfigLoader.getConfig();
        // A missing app configuration does not block the flag; only a loaded one can turn it off.
        return isEnabled(context) && (config == null || config.isEmployeeFixEnabled());
    }

    // reports

    /**
     * Records a network event as an issue report, in the history and among the reports to send.
     */
    public static synchronized void record(Context context, EventCode eventCode) {
        try {
            // The same report object goes into both lists below.
            ReportIssueData report = new ReportIssueData(eventCode.getCode(), null, null);
            List<ReportIssueData> history = readList(new File(context.getFilesDir(), HISTORY_FILE));
            history.add(report);
            writeList(new File(context.getFilesDir(), HISTORY_FILE), history);
            List<ReportIssueData> issues = readList(new File(context.getFilesDir(), REPORT_ISSUES_FILE));
            issues.add(report);
            writeList(new File(context.getFilesDir(), REPORT_ISSUES_FILE), issues);
            // Marks that there are reports to send; clearReportIssues sets it back.
            prefs(context).edit().putBoolean(KEY_REPORT_SENT, false).commit();
            // On any failure above the error is only logged and the cache keeps its old array,
            // although one of the two files may already have been written.
            reports = history.toArray(new ReportIssueData[history.size()]);
        } catch (Exception e) {
            DebugLog.logException(e, IssueAssistStore.class.getSimpleName() + ".record(): Failed.");
        }
    }

    /**
     * Whether any issue report has been recorded.
     */
    public static boolean isHistoryAvailable() {
        File history = new File(AccessApplication.getAppContext().getFilesDir(), HISTORY_FILE);
        // An existing but empty file counts as no history.
        return history.exists() && history.length() > 0;
    }

    public static boolean canReadHistory(Context context) {
        return new File(context.getFilesDir(), HISTORY_FILE).canRead();
    }

    /**
     * Reads the history file again.
     */
    public static synchronized void refreshReports(Context context) {
        List<ReportIssueData> history = readList(new File(context.getFilesDir(), HISTORY_FILE));
        // A missing or unreadable file gives an empty array, not null.
        reports = history.toArray(new ReportIssueData[history.size()]);
    }

    /**
     * The recorded reports, oldest first.
     */
    public static synchronized ReportIssueData[] getReports(Context context) {
        if (reports == null) {
            refreshReports(context);
        }
        // The cached array itself is returned, so callers share it.
        return reports;
    }

    /**
     * The reports recorded since the last clear.
     */
    public static synchronized ReportIssueData[] getReportIssues(Context context) {
        // Read from the file on every call, not cached.
        List<ReportIssueData> issues = readList(new File(context.getFilesDir(), REPORT_ISSUES_FILE));
        return issues.toArray(new ReportIssueData[issues.size()]);
    }

    public static synchronized void clearReportIssues(Context context) {
        new File(context.getFilesDir(), REPORT_ISSUES_FILE).delete();
        // The history file is kept; only the reports waiting to be sent are dropped.
        prefs(context).edit().putBoolean(KEY_REPORT_SENT, true).commit();
    }

    public static boolean isReportSent(Context context) {
        // Defaults to true, so before any report is recorded there is nothing waiting.
        return prefs(context).getBoolean(KEY_REPORT_SENT, true);
    }

    /**
     * Drops everything recorded for the previous SIM: its reports and its feedback time.
     */
    public static synchronized void clearSimData(Context context) {
        new File(context.getFilesDir(), HISTORY_FILE).delete();
        new File(context.getFilesDir(), REPORT_ISSUES_FILE).delete();
        // Null makes the next getReports read the now missing file and get an empty array. The SIM
        // id, last run time and server key are left in the preferences.
        reports = null;
        prefs(context).edit()
                .putBoolean(KEY_REPORT_SENT, true)
                .remove(KEY_LAST_FEEDBACK_TIME)
                .commit();
    }

    // SIM, times, key

    public static void saveSimId(Context context, String simId) {
        prefs(context).edit().putString(KEY_SIM_ID, simId).commit();
    }

    public static String getStoredSimId(Context context) {
        return prefs(context).getString(KEY_SIM_ID, null);
    }

    /**
     * The time of the last analytics run, or -1 when there was none.
     */
    public static long getLastRunTime(Context context) {
        // -1 when no run time has been stored.
        return prefs(context).getLong(KEY_LAST_RUN_TIME, -1);
    }

    public static void setLastRunTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_RUN_TIME, time).commit();
    }

    /**
     * The time the last feedback was sent, or -1 when there is none.
     */
    public static long getLastFeedbackTime(Context context) {
        return prefs(context).getLong(KEY_LAST_FEEDBACK_TIME, -1);
    }

    public static void setLastFeedbackTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_FEEDBACK_TIME, time).commit();
    }

    /**
     * Keeps the server's public key, Base64 of its encoded form.
     */
    public static void savePublicKey(Context context, PublicKey key) {
        // NO_WRAP keeps the encoded key on one line.
        prefs(context).edit().putString(KEY_PUBLIC_KEY, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
    }

    // feedback

    /**
     * Notes the feedback time and posts the feedback to the IssueAssist service over the secure
     * channel, in the background.
     */
    public static void sendFeedback(Context context, IssueAssistFeedbackEntry entry) {
        // Stored before the send, so it stays even if the send later fails.
        setLastFeedbackTime(context, entry.getSubmitTime());
        // Called before getServiceUri below, which reads the secure connection's configuration.
        ConnectionPreparer.prepare(context);
        SecureSendDataOperation operation = new SecureSendDataOperation(
                IssueAssistHelper.getServiceUri(FEEDBACK_METHOD), JsonHelper.toJson(entry), false);
        NetworkOperationQueue.getInstance().execute(operation, new IOperationResultListener<Boolean>() {
            @Override
            public void onOperationCompleted(AsyncExecutionResult<Boolean> executionResult) {
                try {
                    // get() rethrows a failure of the operation; it is only logged and nothing is
                    // retried.
                    executionResult.get();
                } catch (Exception e) {
                    DebugLog.logException(e, IssueAssistStore.class.getSimpleName() + ".sendFeedback(): Failed.");
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static List<ReportIssueData> readList(File file) {
        // A missing file is an empty history, e.g. before the first record.
        if (!file.exists()) {
            return new ArrayList<ReportIssueData>();
        }
        ObjectInputStream input = null;
        try {
            input = FileUtils.openObjectInput(file);
            // Only the List cast is checked here; the element type is not, so foreign elements
            // would fail where they are used.
            return (List<ReportIssueData>) input.readObject();
        } catch (Exception e) {
            DebugLog.logException(e, IssueAssistStore.class.getSimpleName() + ".readList(): Failed.");
            // A broken or unreadable file is treated as empty, so the next record writes a fresh
            // list over it.
            return new ArrayList<ReportIssueData>();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static void writeList(File file, List<ReportIssueData> list) throws Exception {
        // Writing to a side file and renaming it over the real one means a failed write never
        // leaves a half-written list under the real name.
        File temp = new File(file.getPath() + ".tmp");
        ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(temp));
        try {
            // Copied into an ArrayList so the object written has the same serializable type
            // whatever list the caller passed.
            output.writeObject(new ArrayList<ReportIssueData>(list));
        } finally {
            output.close();
        }
        if (!temp.renameTo(file)) {
            // Thrown to the caller, which in record is logged; the old file stays in place.
            throw new IOException("Rename failed.");
        }
    }
}
