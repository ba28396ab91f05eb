package unnamed;

/**
 * Formats a value for the log: text in quotes, other values as they print, null as null.
 */
public final class LogFormat {
    private LogFormat() {
    }

    public static String format(Object value) {
        if (value == null) {
            return "null";
        }
        return value instanceof CharSequence ? "\"" + value + "\"" : String.valueOf(value);
    }
}
