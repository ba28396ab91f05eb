package unnamed;

/** Analytics event sent on every opt-in save: whether diagnostics is on. */
public class DiagnosticsStatusEvent extends BaseAnalyticsEvent {
    public DiagnosticsStatusEvent(boolean enabled) {
        super("iqtDiagnosticsStatus");
        put("enabled", enabled);
    }
}
