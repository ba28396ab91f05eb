package unnamed;

/**
 * The saved outcome of the last usage data request: the time after which requests may resume (0
 * when the last one succeeded) and the SIM it was made for (the SIM in the device when recorded).
 */
public class FailureRecord {
    private final String simNumber;
    private long time;

    public FailureRecord() {
        this(DeviceInfo2.getSimNumber(), 0);
    }

    FailureRecord(String simNumber, long time) {
        this.simNumber = simNumber;
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getSimNumber() {
        return simNumber;
    }
}
