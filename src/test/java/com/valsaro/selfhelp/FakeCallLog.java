package com.valsaro.selfhelp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;

import org.robolectric.Robolectric;

/**
 * Test support: the phone's call log, as the calls provider answers the app's query. Each call
 * is an outgoing call to one of the numbers, made the given time before the query.
 */
public class FakeCallLog extends ContentProvider {
    private static String[] numbers = new String[0];
    private static long ago;

    /** The outgoing calls the log holds from now on: to these numbers, agoMillis before a query. */
    static void calls(long agoMillis, String... called) {
        ago = agoMillis;
        numbers = called;
    }

    /** Makes this the provider of the call log's authority. */
    static void install() {
        Robolectric.setupContentProvider(FakeCallLog.class, CallLog.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor calls = new MatrixCursor(projection);
        for (String number : numbers) {
            calls.addRow(new Object[] {number, System.currentTimeMillis() - ago, CallLog.Calls.OUTGOING_TYPE});
        }
        return calls;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
