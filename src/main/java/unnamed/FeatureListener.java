package unnamed;

/** An alert feature as the Home screen sees it: whether its alert is raised, and who is told of changes. */
public interface FeatureListener {
    boolean hasAlert();

    void addObserver(FeatureObserver observer);

    void removeObserver(FeatureObserver observer);
}
