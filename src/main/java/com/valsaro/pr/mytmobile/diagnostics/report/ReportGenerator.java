/*
 * Makes a stored diagnostic run into an HTML file and caches it per run. getReport returns the
 * existing file or, when there is none, has build render the Velocity template from the raw
 * resources. build writes to a temporary file and renames it into place. The template gets a
 * context of escaped strings: title, device, OS version and time, one map per test, and one map
 * per app event from the 30 days up to the run's completion. The run's results come from the Run
 * object, and the app events are read from HistoryDatabase at build time.
 */
package com.valsaro.pr.mytmobile.diagnostics.report;

import android.content.Context;
import android.os.Build;

import com.valsaro.pr.mytmobile.diagnostics.apptracker.PackageEvent;
import com.valsaro.pr.mytmobile.diagnostics.database.DatabaseException;
import com.valsaro.pr.mytmobile.diagnostics.database.HistoryDatabase;
import com.valsaro.pr.mytmobile.diagnostics.report.exception.ReportException;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.selfhelp.R;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import unnamed.TimestampFormatter;

/**
 * Builds the HTML report of a stored diagnostic run from the Velocity template in the raw
 * resources: the device, each test's status and result, and the apps added or removed in the 30
 * days before the run. Reports are kept as files in the app's "reports" folder.
 */
public class ReportGenerator {
    /**
     * 30 days in milliseconds is 2,592,000,000. This is above Integer.MAX_VALUE (2,147,483,647),
     * so the L suffix makes the product long rather than an overflowing int.
     */
    private static final long APP_EVENTS_PERIOD = 30L * 24 * 60 * 60 * 1000;

    private final Context context;

    public ReportGenerator(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The report file of the run, built when it does not exist yet.
     */
    public File getReport(HistoryDatabase.Run run) throws ReportException {
        // Keyed by run id, for example reports/report_7.html. SQLite AUTOINCREMENT never reuses an
        // id, so a newer run cannot pick up an older run's cached file.
        File file = new File(new File(context.getFilesDir(), "reports"), "report_" + run.getId() + ".html");
        if (!file.exists()) {
            build(run, file);
        }
        return file;
    }

    private void build(HistoryDatabase.Run run, File file) throws ReportException {
        try {
            VelocityEngine engine = new VelocityEngine();
            engine.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM, new VelocityLogger());
            // The loader instance is handed over directly under the "android" loader name, and it
            // reads templates from the given Resources. The template name is the raw resource id
            // written as decimal text.
            engine.setProperty(RuntimeConstants.RESOURCE_LOADER, "android");
            engine.setProperty("android.resource.loader.instance", new VelocityResourceLoader());
            engine.setProperty(VelocityResourceLoader.PROPERTY_RESOURCES, context.getResources());
            engine.init();
            Template template = engine.getTemplate(Integer.toString(R.raw.dd_report_template), "UTF-8");

            File dir = file.getParentFile();
            if (!dir.exists() && !dir.mkdirs()) {
                throw new ReportException("Could not create " + dir);
            }
            // Merging into a temporary file first means a failed merge never leaves a partial
            // report.html, which getReport would otherwise serve as finished.
            File temp = new File(file.getPath() + ".tmp");
            Writer writer = new OutputStreamWriter(new FileOutputStream(temp), "UTF-8");
            try {
                template.merge(createContext(run), writer);
            } finally {
                writer.close();
            }
            if (!temp.renameTo(file)) {
                throw new ReportException("Could not write " + file);
            }
        } catch (ReportException e) {
            // A ReportException is rethrown unchanged so it is not wrapped twice. Any other
            // failure is wrapped with the run id.
            throw e;
        } catch (Exception e) {
            throw new ReportException("Could not build the report of run " + run.getId(), e);
        }
    }

    private VelocityContext createContext(HistoryDatabase.Run run) throws DatabaseException {
        VelocityContext velocityContext = new VelocityContext();
        velocityContext.put("title", escape(context.getString(R.string.diagnostics_report_title)));
        velocityContext.put("device", escape(Build.MANUFACTURER + " " + Build.MODEL));
        velocityContext.put("osVersion", escape(Build.VERSION.RELEASE));
        velocityContext.put("time", escape(TimestampFormatter.formatDate(context, new Date(run.getCompletionTime()))));

        List<Map<String, String>> tests = new ArrayList<Map<String, String>>();
        for (Entry<String, TestResult> entry : run.getResults().entrySet()) {
            TestResult result = entry.getValue();
            Map<String, String> test = new HashMap<String, String>();
            // The label comes from the test's string resource when test info is present, and
            // otherwise falls back to the map key.
            test.put("name", escape(result.getTestInfo() != null
                    ? context.getString(result.getTestInfo().getTestLabelResId()) : entry.getKey()));
            test.put("status", result.getStatus() == null ? "" : result.getStatus().name());
            test.put("result", escape(result.isEmpty() ? "" : result.getBriefResultDescription()));
            tests.add(test);
        }
        velocityContext.put("tests", tests);

        List<Map<String, String>> apps = new ArrayList<Map<String, String>>();
        // The window is [completion - 30 days, completion]. getPackageEvents applies the lower
        // bound, inclusive. The check below drops events after the run: with completion T, an
        // event at T+1 is skipped and one at exactly T is kept.
        long since = run.getCompletionTime() - APP_EVENTS_PERIOD;
        for (PackageEvent event : HistoryDatabase.getInstance(context).getPackageEvents(since)) {
            if (event.getTimestamp() <= run.getCompletionTime()) {
                Map<String, String> app = new HashMap<String, String>();
                String label = event.getApp().getLabel();
                // A removed app whose label was never known shows its package name instead.
                app.put("name", escape(label != null ? label : event.getApp().getPackageName()));
                app.put("event", event.getActionType().name());
                app.put("time", escape(event.getFormattedTimestamp(context)));
                apps.add(app);
            }
        }
        velocityContext.put("apps", apps);
        return velocityContext;
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        // & is replaced first, so the & in the entities added by later replacements is not escaped
        // again: "a<b" becomes "a&lt;b". Text that already holds "&lt;" becomes "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
