package unnamed;

/**
 * Told when a control (the stop button) on a process row of a resource usage list is tapped.
 */
public interface ProcessActionListener<T> {
    void onStopClicked(T item, int viewId);
}
