/*
 * Builds the analytics event for one opt-in screen. The constructor fills the screen, source, OOBE
 * flag and result fields under a single event name. updateResult puts a new result under the same
 * key, so one event per screen can carry the latest choice until it is sent.
 */
package com.valsaro.pr.mytmobile.iqtoggle.analytics.event;

import com.valsaro.pr.mytmobile.iqtoggle.intent.IntentExtras$Source;
import com.valsaro.pr.mytmobile.iqtoggle.ui.OptionsType;

import unnamed.BaseAnalyticsEvent;

public class OptInScreenCallEvent extends BaseAnalyticsEvent {

    public OptInScreenCallEvent(final OptionsType optionsType,
                                final IntentExtras$Source intentExtrasSource,
                                final boolean isOobe,
                                OptInScreenCallEvent$Result eventResult) {
        super("iqtOptInScreenCall");
        // Each argument is dereferenced here, so passing null for any of them throws
        // NullPointerException.
        put("screen", optionsType.getScreenName());
        put("source", intentExtrasSource.getSourceName());
        // The flag goes in as the text "true" or "false", as every value put by this event is a
        // string.
        put("isOOBE", String.valueOf(isOobe));
        put("result", eventResult.getResultName());
    }

    public void updateResult(OptInScreenCallEvent$Result eventResult) {
        put("result", eventResult.getResultName());
    }
}
