package unnamed;

/** The activity the widgets open when tapped: the app's main (tabs) activity. */
public final class MainActivityProvider {

    private MainActivityProvider() {
    }

    public static Class<?> getMainActivityClass() {
        return AppConfig.getMainActivityClass();
    }
}
