/*
 * Immutable outcome of ApnSettingsTest: whether a preferred APN row existed and whether it
 * fulfilled any contract. As ApnSettingsTest builds it, matchesRecommended is false whenever
 * hasPreferred is false.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import java.io.Serializable;

public class ApnSettingsTest$Result implements Serializable {

    private static final long serialVersionUID = 2798377391962142919L;

    private final boolean hasPreferred;
    private final boolean matchesRecommended;

    public ApnSettingsTest$Result(boolean hasPreferred, boolean matchesRecommended) {
        this.hasPreferred = hasPreferred;
        this.matchesRecommended = matchesRecommended;
    }

    public boolean hasPreferred() {
        return hasPreferred;
    }

    public boolean matchesRecommended() {
        return matchesRecommended;
    }
}
