package unnamed;

/**
 * A time of day, hour (0-23) and minute, at which scheduled diagnostics run.
 */
public class TimeOfDay {
    private final int hour;
    private final int minute;

    public TimeOfDay(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
