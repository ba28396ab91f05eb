/*
 * Service action names; withPackage prefixes the constant name with the app package, giving
 * "<package>.SYNC_DATA".
 */
package com.valsaro.pr.mytmobile.wfc.intent;

import android.content.Context;

public enum MetricServiceAction {
    INITIALIZE,
    SYNC_DATA,
    STORE_METRIC,
    CHECK_SIM_CHANGED;

    public String withPackage(Context context) {
        return context.getPackageName() + "." + toString();
    }
}
