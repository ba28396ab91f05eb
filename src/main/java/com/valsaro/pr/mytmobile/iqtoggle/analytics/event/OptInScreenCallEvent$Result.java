/*
 * Names the three outcomes an opt-in screen event can report, each carrying the lowercase string
 * sent as that event's result value.
 */
package com.valsaro.pr.mytmobile.iqtoggle.analytics.event;

public enum OptInScreenCallEvent$Result {
    ACCEPT("accept"),
    DECLINE("decline"),
    CLOSE("close");

    private final String mResult;

    OptInScreenCallEvent$Result(String result) {
        mResult = result;
    }

    String getResultName() {
        return mResult;
    }
}
