package unnamed;

/** Whether Wi-Fi calling metrics are collected now: not while the metrics server has put them to sleep. */
public final class WfcStatus {
    private final boolean sleeping;

    public WfcStatus(boolean sleeping) {
        this.sleeping = sleeping;
    }

    public boolean isEnabled() {
        return !sleeping;
    }

    public boolean isSleeping() {
        return sleeping;
    }
}
