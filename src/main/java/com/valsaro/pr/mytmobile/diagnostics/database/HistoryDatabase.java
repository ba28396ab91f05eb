/*
 * A single SQLite helper stores two kinds of history. The first is diagnostic runs, each with an
 * ordered set of test results saved as Java-serialized blobs. The second is the apps the app
 * tracker knows, with an append-only log of their install and removal events. Every public method
 * is synchronized on the one shared instance and turns SQLiteException into DatabaseException, so
 * callers deal with one checked type. Multi-row writes (addRun, setApps) run in a transaction, so
 * a failure leaves the earlier rows untouched. Reads rebuild Run and PackageEvent objects from the
 * rows, newest first.
 */
package com.valsaro.pr.mytmobile.diagnostics.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.valsaro.pr.mytmobile.diagnostics.apptracker.App;
import com.valsaro.pr.mytmobile.diagnostics.apptracker.PackageEvent;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device health database: the history of diagnostic runs with each test's result, and the apps
 * the app tracker knows with their install and removal events.
 */
public class HistoryDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "diagnostics.db";

    /**
     * onUpgrade drops every table, so raising this number discards all stored runs, apps and
     * events.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Built from the application context, so the singleton never keeps an activity alive.
     */
    private static HistoryDatabase instance;

    /**
     * One stored diagnostic run: when it finished and each test's result in
     * the order the tests ran.
     */
    public static class Run {
        private final long id;
        private final long completionTime;
        /**
         * Results read back through readResults are a LinkedHashMap, so iteration follows the
         * order the tests ran.
         */
        private final Map<String, TestResult> results;

        /**
         * Package-private: Run objects are only built from rows in this class.
         */
        Run(long id, long completionTime, Map<String, TestResult> results) {
            this.id = id;
            this.completionTime = completionTime;
            this.results = results;
        }

        public long getId() {
            return id;
        }

        public long getCompletionTime() {
            return completionTime;
        }

        public Map<String, TestResult> getResults() {
            return results;
        }
    }

    private HistoryDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized HistoryDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE runs (_id INTEGER PRIMARY KEY AUTOINCREMENT, completion_time INTEGER NOT NULL)");
        // position records each result's place in its run. status holds the enum name (or NULL).
        // result holds the whole serialized TestResult, which is the only column read back.
        // clearRuns deletes both tables itself.
        db.execSQL("CREATE TABLE test_results (run_id INTEGER NOT NULL REFERENCES runs(_id) ON DELETE CASCADE, "
                + "position INTEGER NOT NULL, test_name TEXT NOT NULL, status TEXT, result BLOB NOT NULL)");
        // Keyed by package name, so putApp's replace overwrites the row of an app that is already
        // known.
        db.execSQL("CREATE TABLE apps (package_name TEXT PRIMARY KEY, label TEXT)");
        // A label is copied into each event, so the event keeps a name after the app's row is
        // removed. _id breaks ties between events with equal timestamps.
        db.execSQL("CREATE TABLE package_events (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT NOT NULL, "
                + "label TEXT, event_type TEXT NOT NULL, timestamp INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Child rows are dropped before their parent table, then the schema is rebuilt from
        // scratch.
        db.execSQL("DROP TABLE IF EXISTS test_results");
        db.execSQL("DROP TABLE IF EXISTS runs");
        db.execSQL("DROP TABLE IF EXISTS apps");
        db.execSQL("DROP TABLE IF EXISTS package_events");
        onCreate(db);
    }

    /**
     * Stores a finished run with its results and returns its id.
     */
    public synchronized long addRun(long completionTime, Map<String, TestResult> results) throws DatabaseException {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // The run row and all its results commit together. If any insert or serialization
            // throws, endTransaction runs without setTransactionSuccessful and everything rolls
            // back.
            db.beginTransaction();
            try {
                ContentValues run = new ContentValues();
                run.put("completion_time", completionTime);
                // insertOrThrow throws instead of returning -1, so runId is always a real row id
                // here.
                long runId = db.insertOrThrow("runs", null, run);
                int position = 0;
                for (Map.Entry<String, TestResult> entry : results.entrySet()) {
                    ContentValues values = new ContentValues();
                    values.put("run_id", runId);
                    // Positions count from 0 in the map's iteration order: for entries A and B, A
                    // gets 0 and B gets 1. readResults sorts on this value to restore the order.
                    values.put("position", position++);
                    values.put("test_name", entry.getKey());
                    // A result without a status stores SQL NULL in the status column.
                    values.put("status", entry.getValue().getStatus() == null ? null : entry.getValue().getStatus().name());
                    values.put("result", serialize(entry.getValue()));
                    db.insertOrThrow("test_results", null, values);
                }
                db.setTransactionSuccessful();
                // The finally block still runs before this value is returned, committing the
                // transaction.
                return runId;
            } finally {
                db.endTransaction();
            }
        } catch (SQLiteException e) {
            throw new DatabaseException("Could not store the run", e);
        } catch (IOException e) {
            throw new DatabaseException("Could not store the run", e);
        }
    }

    /**
     * The stored runs, newest first.
     */
    public synchronized List<Run> getRuns() throws DatabaseException {
        List<Run> runs = new ArrayList<Run>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Ties on completion time go to the later insert: runs (id 1, t 100), (id 2, t 200)
            // and (id 3, t 200) come back as 3, 2, 1.
            Cursor cursor = db.query("runs", new String[] {"_id", "completion_time"}, null, null, null, null,
                    "completion_time DESC, _id DESC");
            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    // Each run's results are loaded with one more query inside this loop.
                    runs.add(new Run(id, cursor.getLong(1), readResults(db, id)));
                }
            } finally {
                cursor.close();
            }
        } catch (SQLiteException e) {
            throw new DatabaseException("Could not read the runs", e);
        }
        return runs;
    }

    /**
     * Null when no run has this id.
     */
    public synchronized Run getRun(long runId) throws DatabaseException {
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query("runs", new String[] {"completion_time"}, "_id = ?",
                    new String[] {Long.toString(runId)}, null, null, null);
            try {
                // An unknown id gives no row, so the result is null rather than an exception.
                return cursor.moveToFirst() ? new Run(runId, cursor.getLong(0), readResults(db, runId)) : null;
            } finally {
                cursor.close();
            }
        } catch (SQLiteException e) {
            throw new DatabaseException("Could not read run " + runId, e);
        }
    }

    /**
     * Not synchronized itself. It is called only from getRuns and getRun, which already hold the
     * lock and pass in the open database.
     */
    private Map<String, TestResult> readResults(SQLiteDatabase db, long runId) throws DatabaseException {
        Map<String, TestResult> results = new LinkedHashMap<String, TestResult>();
        Cursor cursor = db.query("test_results", new String[] {"test_name", "result"}, "run_id = ?",
                new String[] {Long.toString(runId)}, null, null, "position");
        try {
            while (cursor.moveToNext()) {
                // A blob that cannot be deserialized aborts the whole read with DatabaseException.
                // No partial map is returned.
                results.put(cursor.getString(0), (TestResult) deserialize(cursor.getBlob(1)));
            }
        } finally {
            cursor.close();
        }
        return results;
    }

    /**
     * Removes every stored run.
     */
    public synchronized void clearRuns() throws DatabaseException {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Result rows are deleted before the runs they point to. The two deletes are not in
            // one transaction.
            db.delete("test_results", null, null);
            db.delete("runs", null, null);
        } catch (SQLiteException e) {
            throw new DatabaseException("Could not clear the runs", e);
        }
    }

    /**
     * Replaces the known apps with the given ones.
     */
    public synchronized void setApps(List<App> apps) throws DatabaseException {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Without the transaction, a failed insert would leave the table emptied. A duplicate
            // package name makes insertOrThrow throw a constraint exception, which rolls back the
            // delete too.
            db.beginTransaction();
            try {
                db.delete("apps", null, null);
                for (App app : apps) {
                    db.insertOrThrow("apps", null, appValues(app));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (SQLiteException e) {
            throw new DatabaseException("Could not store the apps", e);
        }
    }

    /**
     * Adds or updates a known app.
     */
    public synchronized void putApp(App app) throws DatabaseException {
        try {
            // REPLACE deletes any row with the same package name and inserts the new one, so this
            // both adds and updates.
            getWritableDatabase().replaceOrThrow("apps", null, appValues(app));
        } catch (SQLiteException e) {
            throw new DatabaseException("Could not store app " + app.getPackageName(), e);
        }
    }

    /**
     * Forgets a known app and returns it, or null when it was not known.
     */
    public synchronized App removeApp(String packageName) throws DatabaseException {
        try {
            SQLiteDatabase db = getWritableDatabase();
            String[] args = new String[] {packageName};
            // The label is read before the row is deleted, so the caller gets the last known name
            // of a package that is now gone.
            Cursor cursor = db.query("apps", new String[] {"label"}, "package_name = ?", args, null, null, null);
            App app;
            try {
                app = cursor.moveToFirst() ? new App(packageName, cursor.getString(0)) : null;
            } finally {
                cursor.close();
            }
            // Deleting an unknown package matches no row and is harmless. The method then returns
            // null.
            db.delete("apps", "package_name = ?", args);
            return app;
        } catch (SQLiteException e) {
            throw new DatabaseException("Could not remove app " + packageName, e);
        }
    }

    public synchronized int getAppCount() throws DatabaseException {
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM apps", null);
            try {
                // COUNT(*) always yields one row. The 0 fallback only covers an empty cursor.
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } finally {
                cursor.close();
            }
        } catch (SQLiteException e) {
            throw new DatabaseException("Could not count the apps", e);
        }
    }

    public synchronized void addPackageEvent(PackageEvent event) throws DatabaseException {
        try {
            ContentValues values = new ContentValues();
            values.put("package_name", event.getApp().getPackageName());
            values.put("label", event.getApp().getLabel());
            // The enum name is stored, so renaming an EventType constant breaks getPackageEvents
            // for older rows.
            values.put("event_type", event.getActionType().name());
            values.put("timestamp", event.getTimestamp());
            getWritableDatabase().insertOrThrow("package_events", null, values);
        } catch (SQLiteException e) {
            throw new DatabaseException("Could not store the package event", e);
        }
    }

    /**
     * The package events at or after the given time, newest first.
     */
    public synchronized List<PackageEvent> getPackageEvents(long since) throws DatabaseException {
        List<PackageEvent> events = new ArrayList<PackageEvent>();
        try {
            Cursor cursor = getReadableDatabase().query("package_events",
                    new String[] {"package_name", "label", "event_type", "timestamp"}, "timestamp >= ?",
                    new String[] {Long.toString(since)}, null, null, "timestamp DESC, _id DESC");
            try {
                while (cursor.moveToNext()) {
                    events.add(new PackageEvent(new App(cursor.getString(0), cursor.getString(1)),
                            PackageEvent.EventType.valueOf(cursor.getString(2)), cursor.getLong(3)));
                }
            } finally {
                cursor.close();
            }
        } catch (SQLiteException e) {
            throw new DatabaseException("Could not read the package events", e);
        }
        return events;
    }

    private static ContentValues appValues(App app) {
        ContentValues values = new ContentValues();
        values.put("package_name", app.getPackageName());
        values.put("label", app.getLabel());
        return values;
    }

    /**
     * Closing the stream in finally flushes ObjectOutputStream's internal buffer. toByteArray runs
     * only after that, so the returned bytes are complete.
     */
    private static byte[] serialize(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        try {
            out.writeObject(object);
        } finally {
            out.close();
        }
        return bytes.toByteArray();
    }

    private static Object deserialize(byte[] data) throws DatabaseException {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new DatabaseException("Could not read a stored result", e);
        }
    }
}
