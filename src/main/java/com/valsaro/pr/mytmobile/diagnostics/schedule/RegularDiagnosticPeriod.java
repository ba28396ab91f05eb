/*
 * Lists the intervals offered for regular diagnostics, and each one carries the string resource id
 * of its display label, returned by getLabelId.
 */
package com.valsaro.pr.mytmobile.diagnostics.schedule;

import com.valsaro.selfhelp.R;

/**
 * Possible regular diagnostic periods to choose from
 * 
 */
public enum RegularDiagnosticPeriod {
    DAILY(R.string.daily),
    WEEKLY(R.string.weekly),
    MONTHLY(R.string.monthly);

    private final int labelId;

    private RegularDiagnosticPeriod(final int labelId) {
        this.labelId = labelId;
    }

    public int getLabelId() {
        return this.labelId;
    }
}
