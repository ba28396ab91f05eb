/*
 * Defines two test groups, battery and performance, each pairing a string id, a string resource
 * for its label and the array of test names it covers.
 */
package com.valsaro.pr.mytmobile.diagnostics.diagnostic;

import com.valsaro.selfhelp.R;

import unnamed.TestNames;

public enum TestGroup {
    BATTERY("battery", R.string.battery_group_label, TestNames.BATTERY_TESTS),
    PERFORMANCE("performance", R.string.performance_group_label, TestNames.PERFORMANCE_TESTS), ;

    private final String id;
    private final int labelResId;
    private final String[] associatedTestNames;

    TestGroup(String id, int labelResId, String[] associatedTestNames) {
        this.id = id;
        this.labelResId = labelResId;
        this.associatedTestNames = associatedTestNames;
    }

    public String[] getAssociatedTestNames() {
        // Returns the field's array itself, so a caller that modifies it changes the group for
        // every user.
        return associatedTestNames;
    }

    public String getId() {
        return id;
    }

    public int getLabelResId() {
        return labelResId;
    }
}
