package unnamed;

/** A screen that handles a request to close what it currently shows; returns true when handled. */
public interface CloseListener {
    boolean onClose();
}
