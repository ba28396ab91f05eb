/*
 * Lists the three option pages, each with the screen name reported in opt-in analytics.
 * IQToggleActivity saves the ordinal to restore a page, so the order of the constants matters.
 */
package com.valsaro.pr.mytmobile.iqtoggle.ui;

public enum OptionsType {
    DIAGNOSTICS("diagnostics"),
    ISSUE_ASSIST("assist"),
    SPECIAL_OFFERS("offers");

    private OptionsType(String s) {
        this.optionName = s;
    }

    private final String optionName;

    public String getScreenName() {
        return optionName;
    }
}
