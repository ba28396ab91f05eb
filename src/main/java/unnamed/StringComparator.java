package unnamed;

import java.util.Comparator;

/**
 * Compares two APN texts ignoring case and surrounding spaces; an unset value (null) equals an empty one. A comparator given on creation (or none, null) decides between values this one finds equal.
 */
public class StringComparator implements Comparator<String> {
    private final Comparator<String> next;

    public StringComparator(Comparator<String> next) {
        this.next = next;
    }

    @Override
    public int compare(String recommended, String actual) {
        int result = compareValues(recommended, actual);
        return result == 0 && next != null ? next.compare(recommended, actual) : result;
    }

    private static int compareValues(String recommended, String actual) {
        return normalize(recommended).compareToIgnoreCase(normalize(actual));
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim();
    }
}
