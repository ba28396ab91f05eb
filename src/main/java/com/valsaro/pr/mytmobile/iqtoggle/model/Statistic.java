/*
 * Holds one stored row of opt-in choices: its row id, the diagnostics, location and offers flags,
 * a timestamp and a label. All are set once in the constructor and read through getters.
 */
package com.valsaro.pr.mytmobile.iqtoggle.model;

public class Statistic {
    /**
     * Key of the row; ActionsIntentService turns it into a string to remove the row after its send
     * returns.
     */
    private int rowId;
    private boolean diagnostics;
    private boolean location;
    private boolean offers;
    /**
     * Copied unchanged into the upload payload alongside the three flags; the label is not part of
     * that payload.
     */
    private long timestamp;
    private String label;

    public Statistic(int rowId, boolean diagnostics,
                     boolean location, boolean offers,
                     long timestamp, String label) {
        this.rowId = rowId;
        this.diagnostics = diagnostics;
        this.location = location;
        this.offers = offers;
        this.timestamp = timestamp;
        this.label = label;
    }

    public int getRowId() {
        return rowId;
    }

    public boolean getDiagnostics() {
        return diagnostics;
    }

    public boolean getLocation() {
        return location;
    }

    public boolean getOffers() {
        return offers;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLabel() {
        return label;
    }
}
