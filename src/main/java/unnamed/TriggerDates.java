package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helper of the triggers: moves a time of day onto the day of another date.
 */
public final class TriggerDates {

    private TriggerDates() {
    }

    /**
     * Returns a new date on the day of {@code day} at the hour and minute of {@code time}.
     */
    public static Date adjust(Date day, Date time) {
        Calendar timeOfDay = Calendar.getInstance();
        timeOfDay.setTime(time);
        Calendar adjusted = Calendar.getInstance();
        adjusted.setTime(day);
        adjusted.set(Calendar.HOUR_OF_DAY, timeOfDay.get(Calendar.HOUR_OF_DAY));
        adjusted.set(Calendar.MINUTE, timeOfDay.get(Calendar.MINUTE));
        adjusted.set(Calendar.SECOND, 0);
        adjusted.set(Calendar.MILLISECOND, 0);
        return adjusted.getTime();
    }
}
