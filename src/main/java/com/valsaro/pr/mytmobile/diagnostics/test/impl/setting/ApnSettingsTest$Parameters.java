/*
 * Carries the acceptable APN contracts for ApnSettingsTest and decides whether a given APN fulfils
 * at least one of them.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import java.io.Serializable;

public final class ApnSettingsTest$Parameters implements Serializable {

    private static final long serialVersionUID = 6649182272119317394L;

    private final ApnContract[] apns;

    private ApnSettingsTest$Parameters(ApnContract[] apns) {
        this.apns = apns;
    }

    ApnContract[] getApnContracts() {
        return apns;
    }

    /**
     * Stops at the first contract whose isFulfilled accepts the settings, and an empty array gives
     * false. ApnSettingsTest.validateParameters refuses null or empty arrays.
     */
    boolean matchAnyApnContract(ApnSettings apnSettings) {
        boolean matches = false;
        for (ApnContract contract : apns) {
            if (contract.isFulfilled(apnSettings)) {
                matches = true;
                break;
            }
        }
        return matches;
    }
}
