/*
 * Holds the device uptime in whole seconds and renders it as a localized days, hours and minutes
 * string.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;

import com.valsaro.selfhelp.R;

import java.io.Serializable;

public class DeviceUptimeTest$Result implements Serializable {

    private static final long serialVersionUID = -6766274197951217502L;

    final long uptime;

    DeviceUptimeTest$Result(long uptime) {
        this.uptime = uptime;
    }

    /**
     * Converts the seconds back to milliseconds and splits them using the DateUtils constants,
     * dropping any leftover seconds. For example, an uptime of 90061 gives 1 day, 1 hour and 1
     * minute. Each count picks its own plural form before filling time_since_boot.
     */
    public String getFormattedUptime(Context context) {
        long millis = 1000 * uptime;
        int days = (int) (millis / DateUtils.DAY_IN_MILLIS);
        int hours = (int) (millis % DateUtils.DAY_IN_MILLIS / DateUtils.HOUR_IN_MILLIS);
        int minutes = (int) (millis % DateUtils.HOUR_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS);

        Resources res = context.getResources();
        String daysPlural = res.getQuantityString(R.plurals.days, days);
        String hoursPlural = res.getQuantityString(R.plurals.hours, hours);
        String minutesPlural = res.getQuantityString(R.plurals.minutes, minutes);
        return res.getString(R.string.time_since_boot, days, daysPlural, hours, hoursPlural, minutes, minutesPlural);
    }

}
