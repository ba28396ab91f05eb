package unnamed;

/** A task the PeriodicTaskScheduler runs by id: first at getBeginTime(), then every getInterval() milliseconds. */
public interface PeriodicTask {

    /** Runs the task once; called on the scheduler's alarm. */
    void invoke();

    /** The id the task is registered and its alarm is kept under. */
    int getTaskId();

    /** Milliseconds between two runs. */
    long getInterval();

    /** Wall-clock time in milliseconds of the first run. */
    long getBeginTime();
}
