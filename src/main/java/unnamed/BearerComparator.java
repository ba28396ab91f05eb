package unnamed;

import java.util.Comparator;

/**
 * Compares two APN bearers; an unspecified bearer (0) allows any, so it matches every bearer. A comparator given on creation (or none, null) decides between values this one finds equal.
 */
public class BearerComparator implements Comparator<Integer> {
    private final Comparator<Integer> next;

    public BearerComparator(Comparator<Integer> next) {
        this.next = next;
    }

    @Override
    public int compare(Integer recommended, Integer actual) {
        int result = compareValues(recommended, actual);
        return result == 0 && next != null ? next.compare(recommended, actual) : result;
    }

    private static int compareValues(Integer recommended, Integer actual) {
        int r = recommended == null ? 0 : recommended;
        int a = actual == null ? 0 : actual;
        return r == 0 || a == 0 ? 0 : Integer.compare(r, a);
    }
}
