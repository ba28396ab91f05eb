package unnamed;

/**
 * An alert the user can switch on or off in Options: its id and whether it is currently enabled.
 */
public class AlertItem {

    private final int id;

    private boolean enabled;

    public AlertItem(int id) {
        this.id = id;
        this.enabled = true;
    }

    public int getId() {
        return id;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
