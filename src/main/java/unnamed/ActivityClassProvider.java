package unnamed;

/** The activity a rich SMS button opens: the app's main (tabs) activity. */
public final class ActivityClassProvider {

    private ActivityClassProvider() {
    }

    public static Class<?> getTargetActivity() {
        return MainActivityProvider.getMainActivityClass();
    }
}
