package unnamed;

import java.util.Comparator;

/**
 * Compares two APN authentication types; an unset type (-1) is no authentication (0), as Android reads it. A comparator given on creation (or none, null) decides between values this one finds equal.
 */
public class AuthTypeComparator implements Comparator<Integer> {
    private final Comparator<Integer> next;

    public AuthTypeComparator(Comparator<Integer> next) {
        this.next = next;
    }

    @Override
    public int compare(Integer recommended, Integer actual) {
        int result = compareValues(recommended, actual);
        return result == 0 && next != null ? next.compare(recommended, actual) : result;
    }

    private static int compareValues(Integer recommended, Integer actual) {
        return Integer.compare(normalize(recommended), normalize(actual));
    }

    private static int normalize(Integer authType) {
        return authType == null || authType < 0 ? 0 : authType;
    }
}
