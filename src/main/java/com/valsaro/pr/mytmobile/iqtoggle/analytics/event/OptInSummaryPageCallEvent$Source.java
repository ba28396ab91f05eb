/*
 * Lists the two screens that can open the opt-in summary page, each mapped to the string reported
 * as the summary event's source. These strings equal those of the same-named IntentExtras$Source
 * constants.
 */
package com.valsaro.pr.mytmobile.iqtoggle.analytics.event;

public enum OptInSummaryPageCallEvent$Source {
    MY_ACCOUNT_SYSTEM_MANAGER("MyAccountSystemManager"),
    PREFERENCE_SYSTEM_MANAGER("PreferenceSystemManager");

    private final String source;

    OptInSummaryPageCallEvent$Source(String source) {
        this.source = source;
    }

    String getSource() {
        return source;
    }
}
