package unnamed;

import com.valsaro.pr.mytmobile.diagnostics.schedule.RegularDiagnosticPeriod;

/** Posted when a new period of the regular diagnostics run has been chosen and saved. */
public class FrequencySelectedEvent {
    private final RegularDiagnosticPeriod period;

    public FrequencySelectedEvent(RegularDiagnosticPeriod period) {
        this.period = period;
    }

    public RegularDiagnosticPeriod getPeriod() {
        return period;
    }

    /** Delivers this event to the registered screens. */
    public void post() {
        ScreenTracker.post(this);
    }
}
