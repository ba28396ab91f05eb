/*
 * Builds the analytics event sent when the opt-in summary page opens, recording which launch path
 * was used as its source field.
 */
package com.valsaro.pr.mytmobile.iqtoggle.analytics.event;

import unnamed.BaseAnalyticsEvent;

public class OptInSummaryPageCallEvent extends BaseAnalyticsEvent {
    public OptInSummaryPageCallEvent(OptInSummaryPageCallEvent$Source source) {
        super("iqtSummaryPageCall");
        put("source", source.getSource());
    }
}
