package unnamed;

import android.content.Intent;

/**
 * The IQ toggle's opt-in choices: diagnostics, location (Issue Assist) and offers, with whether the
 * choice still waits to reach the server and whether a state read from the device must be saved.
 */
public class IqState {
    private boolean diagnostics;
    private boolean location;
    private boolean offers;
    private boolean pendingSync;
    private boolean needsSave;

    public IqState(boolean diagnostics, boolean location, boolean offers) {
        this.diagnostics = diagnostics;
        this.location = location;
        this.offers = offers;
    }

    public IqState(IqState other) {
        this(other.diagnostics, other.location, other.offers);
        this.pendingSync = other.pendingSync;
        this.needsSave = other.needsSave;
    }

    /** Nothing is allowed before the user chooses. */
    public static IqState defaultState() {
        return new IqState(false, false, false);
    }

    /** The state a diagnostics broadcast asks for: its boolean "Enable" extra; the other options as they were, or off. */
    public static IqState fromIntent(Intent intent) {
        return new IqState(intent.getBooleanExtra("Enable", false), false, false);
    }

    public boolean isDiagnostics() {
        return diagnostics;
    }

    public void setDiagnostics(boolean diagnostics) {
        this.diagnostics = diagnostics;
    }

    public boolean isLocation() {
        return location;
    }

    public void setLocation(boolean location) {
        this.location = location;
    }

    public boolean isOffers() {
        return offers;
    }

    public void setOffers(boolean offers) {
        this.offers = offers;
    }

    public boolean isPendingSync() {
        return pendingSync;
    }

    void setPendingSync(boolean pendingSync) {
        this.pendingSync = pendingSync;
    }

    public boolean needsSave() {
        return needsSave;
    }

    void setNeedsSave(boolean needsSave) {
        this.needsSave = needsSave;
    }

    /** Equal when the three choices are. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IqState)) {
            return false;
        }
        IqState other = (IqState) o;
        return diagnostics == other.diagnostics && location == other.location && offers == other.offers;
    }

    @Override
    public int hashCode() {
        return (diagnostics ? 4 : 0) + (location ? 2 : 0) + (offers ? 1 : 0);
    }
}
