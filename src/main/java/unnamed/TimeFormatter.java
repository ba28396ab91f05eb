/*
 * Turns an hour and minute into text in the device's 12- or 24-hour time format.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Formats a {@link TimeOfDay} in the user's time format (12 or 24 hours).
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static String format(Context context, TimeOfDay time) {
        // Starts from the current moment; only the hour and minute are set and seconds are zeroed,
        // and the date part does not show in a time format.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, time.getHour());
        calendar.set(Calendar.MINUTE, time.getMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return DateFormat.getTimeFormat(context).format(calendar.getTime());
    }
}
