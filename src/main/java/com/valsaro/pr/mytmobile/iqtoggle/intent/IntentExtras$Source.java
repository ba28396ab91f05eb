/*
 * Enumerates the places that can launch the opt-in screens, each with the exact string passed in
 * the "source" intent extra. IQToggleActivity matches incoming extras against these strings with a
 * case-sensitive equals, so changing one breaks that lookup.
 */
package com.valsaro.pr.mytmobile.iqtoggle.intent;

public enum IntentExtras$Source {
    SETUP_WIZARD("SetupWizard"),
    FIRST_BOOT("FirstBoot"),
    DEVICE_HEALTH("DeviceHealth"),
    ISSUE_ASSIST("IssueAssist"),
    REMINDER("Reminder"),
    MY_ACCOUNT_SYSTEM_MANAGER("MyAccountSystemManager"),
    PREFERENCE_SYSTEM_MANAGER("PreferenceSystemManager");

    IntentExtras$Source(String s) {
        mSource = s;
    }

    public String getSourceName() {
        return mSource;
    }

    private final String mSource;
}
