/*
 * Turns each service intent into one step of the diagnostics work. The action is stripped of the
 * package prefix, parsed into a ServiceAction and sent to the scheduler, the app tracker, the
 * diagnostic service, the SIM check or the configuration loader. Database failures are logged
 * here, while an unknown action is thrown back to the calling service. The SIM check keeps the
 * last subscriber id in the core preferences so it can tell when the SIM has changed.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.valsaro.pr.mytmobile.base.service.AbstractProcessingService;
import com.valsaro.pr.mytmobile.base.service.UnknownActionException;
import com.valsaro.pr.mytmobile.diagnostics.app.PreferencesType;
import com.valsaro.pr.mytmobile.diagnostics.apptracker.AppTracker;
import com.valsaro.pr.mytmobile.diagnostics.database.DatabaseException;
import com.valsaro.pr.mytmobile.diagnostics.database.HistoryDatabase;
import com.valsaro.pr.mytmobile.diagnostics.diagnostic.DiagnosticMode;
import com.valsaro.pr.mytmobile.diagnostics.diagnostic.DiagnosticService;
import com.valsaro.pr.mytmobile.diagnostics.intent.ServiceAction;

import java.io.File;
import java.util.Locale;

/**
 * Does the diagnostics task service's work for each intent {@link ServiceIntentFactory} builds:
 * re-arms the scheduled run after a restart or a time change, keeps the app tracker up to date,
 * runs the diagnostics for a call to customer care, clears the run history when another SIM
 * comes in and loads the diagnostics configuration.
 */
public class TaskProcessor implements AbstractProcessingService.IntentProcessor {
    private static final String KEY_SUBSCRIBER_ID = "sim_subscriber_id";

    private final Context context;

    private final DiagnosticsScheduler scheduler;

    private final AppTracker appTracker;

    public TaskProcessor(Context context, DiagnosticsScheduler scheduler, AppTracker appTracker) {
        // Only the application context is kept, so the processor doesn't hold on to the component
        // that built it.
        this.context = context.getApplicationContext();
        this.scheduler = scheduler;
        this.appTracker = appTracker;
    }

    @Override
    public void process(Intent intent) throws UnknownActionException {
        String action = intent.getAction();
        // Actions carry the package name plus a dot as a prefix: for package p the action
        // p.TIME_SET is parsed as TIME_SET. A null action, or one with another prefix, is parsed
        // as null.
        String prefix = context.getPackageName() + ".";
        ServiceAction serviceAction = ServiceAction.parse(
                action != null && action.startsWith(prefix) ? action.substring(prefix.length()) : null);
        // Read for every intent but used only by the three app change cases.
        String packageName = intent.getStringExtra(ServiceIntentFactory.EXTRA_PACKAGE_NAME);
        try {
            switch (serviceAction) {
                case SYSTEM_STARTUP:
                    scheduler.reschedule();
                    appTracker.initialize();
                    break;
                case TIME_SET:
                    scheduler.reschedule();
                    break;
                case INITIALIZE_APP_TRACKER:
                    appTracker.initialize();
                    break;
                case APP_INSTALLED:
                    appTracker.onAppInstalled(packageName);
                    break;
                case APP_UPDATED:
                    appTracker.onAppUpdated(packageName);
                    break;
                case APP_REMOVED:
                    appTracker.onAppRemoved(packageName);
                    break;
                case CUSTOMER_CARE_CALL:
                    Intent diagnostic = new Intent("performDiagnostic").setClass(context, DiagnosticService.class);
                    diagnostic.putExtra("diagnosticMode", DiagnosticMode.NORMAL.name());
                    context.startService(diagnostic);
                    break;
                case CLEAR_SIM_BOUND_DATA:
                    clearSimBoundData();
                    break;
                case LOAD_CONFIGURATION:
                    DiagnosticsConfiguration.load(context);
                    break;
                // Not caught below, since only DatabaseException is, so the service that called
                // process() gets it.
                default:
                    throw new UnknownActionException(action);
            }
        } catch (DatabaseException e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".process(): Failed.");
        }
    }

    /**
     * The run history and its reports belong to the SIM they were made with: a SIM other than the
     * one seen before clears them.
     */
    private void clearSimBoundData() throws DatabaseException {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String subscriberId = telephonyManager.getSubscriberId();
        // With no readable subscriber id the stored one stays as it was, so the next readable id
        // is still compared with the last SIM seen.
        if (subscriberId == null) {
            return;
        }
        // Locale.US keeps the lowercased preferences name the same whatever the device language.
        SharedPreferences prefs = context.getSharedPreferences(PreferencesType.CORE.name().toLowerCase(Locale.US),
                Context.MODE_PRIVATE);
        String previous = prefs.getString(KEY_SUBSCRIBER_ID, null);
        // The first id ever seen is only stored. Example: stored A and now B clears the runs and
        // the report files, then stores B; stored A and now A clears nothing.
        if (previous != null && !previous.equals(subscriberId)) {
            HistoryDatabase.getInstance(context).clearRuns();
            // listFiles gives null when the reports directory doesn't exist, hence the check; the
            // result of each delete is not looked at.
            File[] reports = new File(context.getFilesDir(), "reports").listFiles();
            if (reports != null) {
                for (File report : reports) {
                    report.delete();
                }
            }
        }
        // The id is written on every call, also when it hasn't changed.
        prefs.edit().putString(KEY_SUBSCRIBER_ID, subscriberId).commit();
    }
}
