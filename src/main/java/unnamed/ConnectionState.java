package unnamed;

/** Whether the last usage refresh failed because no data connection was available (the widgets then show their error). */
public final class ConnectionState {
    private static volatile boolean unavailable = false;

    private ConnectionState() {
    }

    public static boolean isUnavailable() {
        return unavailable;
    }

    public static void setUnavailable(boolean isUnavailable) {
        unavailable = isUnavailable;
    }
}
