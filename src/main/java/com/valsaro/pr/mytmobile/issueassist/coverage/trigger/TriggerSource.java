package com.valsaro.pr.mytmobile.issueassist.coverage.trigger;

/**
 * Source of a specific trigger.
 */
public enum TriggerSource {

    UNKNOWN(false),
    SCREEN_ACTIVITY(false),
    DATA_SESSION_ATTEMPT(true),
    DATA_SESSION_END(true),
    VOICE_CALL_STARTED(true),
    VOICE_CALL_ENDED(true);

    /**
     * True means the trigger is dispatched at once instead of in a timeslot; only call and
     * data-session sources set it.
     */
    private final boolean overridesTimeslots;

    TriggerSource(boolean overridesTimeslots) {
        this.overridesTimeslots = overridesTimeslots;
    }

    /**
     * Determines whether trigger from this source should be dispatched in timeslots.
     *
     * @return true if trigger should be dispatched instantly
     */

    public boolean shouldIgnoreTimeslot() {
        return overridesTimeslots;
    }
}
