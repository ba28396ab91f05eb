package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Formats request times in UTC as yyyyMMddHHmmss (so the first 8 characters are the day). */
public final class DateUtil {
    private static final String UTC_FORMAT = "yyyyMMddHHmmss";

    private DateUtil() {
    }

    public static String formatUtc(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(UTC_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
