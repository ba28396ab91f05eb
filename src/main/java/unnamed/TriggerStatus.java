package unnamed;

import com.valsaro.pr.mytmobile.data.TriggerData;

/**
 * A trigger's validity at one moment: the time left in its active window (negative: not active,
 * minus the time until it starts) and the time since the window started (-1 when not active).
 */
public class TriggerStatus {

    private final TriggerData trigger;

    private final long timeLeft;

    private final long timeElapsed;

    public TriggerStatus(TriggerData trigger, long timeLeft, long timeElapsed) {
        this.trigger = trigger;
        this.timeLeft = timeLeft;
        this.timeElapsed = timeElapsed;
    }

    public TriggerData getTrigger() {
        return trigger;
    }

    public long getTimeLeft() {
        return timeLeft;
    }

    public long getTimeElapsed() {
        return timeElapsed;
    }
}
