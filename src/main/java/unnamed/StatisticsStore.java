/*
 * Keeps opt-in data in an SQLite database: a states table keyed by subscriber, replaced on each
 * save, and a statistics queue with auto-increment ids. One shared instance, built on the
 * application context, serves all callers, and each method is synchronized on it so reads and
 * writes do not interleave. getAll reads the queued statistics back oldest first, remove deletes
 * them one at a time, and findState uses count to tell whether any are still pending.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valsaro.pr.mytmobile.iqtoggle.model.Statistic;

import java.util.ArrayList;
import java.util.List;

/**
 * The IQ toggle's database: each subscriber's opt-in state, and the opt-in statistics still to be
 * posted to the server (one row each, removed once sent).
 */
public class StatisticsStore extends SQLiteOpenHelper {
    private static final String DB_NAME = "iqtoggle.db";
    /**
     * Created lazily by get on the application context, so the helper never keeps an activity
     * alive.
     */
    private static StatisticsStore instance;

    private StatisticsStore(Context context) {
        // Schema version 1; onUpgrade does nothing, so raising this number alone leaves the tables
        // as they are.
        super(context, DB_NAME, null, 1);
    }

    public static synchronized StatisticsStore get(Context context) {
        if (instance == null) {
            instance = new StatisticsStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // subscriber is the primary key, so saveState's CONFLICT_REPLACE overwrites the earlier
        // row for that subscriber instead of adding a second one.
        db.execSQL("CREATE TABLE states (subscriber TEXT PRIMARY KEY, diagnostics INTEGER, location INTEGER, offers INTEGER)");
        db.execSQL("CREATE TABLE statistics (_id INTEGER PRIMARY KEY AUTOINCREMENT, diagnostics INTEGER, location INTEGER,"
                + " offers INTEGER, timestamp INTEGER, label TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The subscriber's stored state, pending while statistics wait to be sent; null when none is stored. */
    public synchronized StoredState findState(String subscriberKey) {
        Cursor c = getReadableDatabase().query("states", new String[] {"diagnostics", "location", "offers"},
                "subscriber = ?", new String[] {subscriberKey}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            IqState state = new IqState(c.getInt(0) != 0, c.getInt(1) != 0, c.getInt(2) != 0);
            // Pending sync is true when any statistic row is still queued, whatever the
            // subscriber, because count is not filtered.
            state.setPendingSync(count() > 0);
            return new StoredState(subscriberKey, state);
        } finally {
            c.close();
        }
    }

    public synchronized void saveState(String subscriberKey, IqState state) {
        ContentValues values = new ContentValues();
        values.put("subscriber", subscriberKey);
        values.put("diagnostics", state.isDiagnostics() ? 1 : 0);
        values.put("location", state.isLocation() ? 1 : 0);
        values.put("offers", state.isOffers() ? 1 : 0);
        getWritableDatabase().insertWithOnConflict("states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Adds a statistic of the state, to be posted. */
    public synchronized void add(IqState state, long timestamp, String label) {
        ContentValues values = new ContentValues();
        values.put("diagnostics", state.isDiagnostics() ? 1 : 0);
        values.put("location", state.isLocation() ? 1 : 0);
        values.put("offers", state.isOffers() ? 1 : 0);
        values.put("timestamp", timestamp);
        values.put("label", label);
        getWritableDatabase().insert("statistics", null, values);
    }

    /** The statistics still to be sent, oldest first. */
    public synchronized List<Statistic> getAll() {
        List<Statistic> all = new ArrayList<Statistic>();
        // Sorting on the AUTOINCREMENT _id gives insertion order, which is what makes the list
        // oldest first.
        Cursor c = getReadableDatabase().query("statistics",
                new String[] {"_id", "diagnostics", "location", "offers", "timestamp", "label"}, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                // The row id is read first; remove deletes a row by this id given as text. Each
                // flag is stored as 0 or 1, and any nonzero value reads as true.
                all.add(new Statistic(c.getInt(0), c.getInt(1) != 0, c.getInt(2) != 0, c.getInt(3) != 0, c.getLong(4), c.getString(5)));
            }
        } finally {
            c.close();
        }
        return all;
    }

    public synchronized void remove(String rowId) {
        getWritableDatabase().delete("statistics", "_id = ?", new String[] {rowId});
    }

    public synchronized int count() {
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM statistics", null);
        try {
            // COUNT(*) returns one row; the 0 fallback only covers an empty cursor.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }
}
