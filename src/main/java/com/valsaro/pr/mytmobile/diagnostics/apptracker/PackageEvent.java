/*
 * Records that an app was added or removed, together with the epoch time of the change in
 * milliseconds, as an immutable serializable value. The timestamp is either taken when the event
 * is built or supplied by the caller. It can be read raw or formatted for display through a
 * context-aware formatter.
 */
package com.valsaro.pr.mytmobile.diagnostics.apptracker;

import android.content.Context;

import java.io.Serializable;
import java.sql.Date;

import unnamed.TimestampFormatter;

public class PackageEvent implements Serializable {

    private static final long serialVersionUID = -6066933449782606973L;

    public enum EventType {
        ADDED, REMOVED
    }

    private final App app;
    private final EventType eventType;
    private final long timestamp;

    public PackageEvent(App app, EventType eventType) {
        this.app = app;
        this.eventType = eventType;
        // Stamps the event with the current wall-clock time; the three-argument constructor lets
        // the caller give a known time instead.
        this.timestamp = System.currentTimeMillis();
    }

    public PackageEvent(App app, EventType eventType, long timestamp) {
        this.app = app;
        this.eventType = eventType;
        this.timestamp = timestamp;
    }

    public EventType getActionType() {
        return eventType;
    }

    public App getApp() {
        return app;
    }

    public String getFormattedTimestamp(Context context) {
        // Wraps the stored milliseconds in java.sql.Date, which extends java.util.Date.
        Date date = new Date(timestamp);
        return TimestampFormatter.formatDate(context, date);
    }

    public long getTimestamp() {
        return timestamp;
    }

}
