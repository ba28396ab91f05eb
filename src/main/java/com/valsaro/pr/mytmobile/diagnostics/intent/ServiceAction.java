/*
 * Enumerates named service actions and converts them to and from intent action strings.
 */
package com.valsaro.pr.mytmobile.diagnostics.intent;

import android.content.Context;
import android.text.TextUtils;

public enum ServiceAction {
    UNKNOWN,
    SYSTEM_STARTUP,
    APP_INSTALLED,
    APP_UPDATED,
    APP_REMOVED,
    INITIALIZE_APP_TRACKER,
    POWER_SAVER_STATE_CHANGED,
    SEND_REPORTS,
    TIME_SET,
    CUSTOMER_CARE_CALL,
    LOAD_CONFIGURATION,
    RETRY_LOAD_CONFIGURATION,
    CLEAR_SIM_BOUND_DATA;

    /**
     * Null, empty or unrecognized names all give UNKNOWN instead of an exception; matching is
     * exact, so "send_reports" is UNKNOWN.
     */
    public static ServiceAction parse(String action) {
        ServiceAction res;

        if (TextUtils.isEmpty(action)) {
            res = UNKNOWN;
        } else {
            try {
                res = ServiceAction.valueOf(action);
            } catch (IllegalArgumentException e) {
                res = UNKNOWN;
            }
        }

        return res;
    }

    /**
     * Joins the package name, a dot and the constant name, so SEND_REPORTS becomes the package
     * name followed by ".SEND_REPORTS".
     */
    public String withPackage(Context context) {
        return context.getPackageName() + "." + toString();
    }
}
