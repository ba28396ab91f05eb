package unnamed;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Formats a point in time as the user's date and time formats show it.
 */
public final class TimestampFormatter {

    private TimestampFormatter() {
    }

    public static String formatDate(Context context, Date date) {
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }
}
