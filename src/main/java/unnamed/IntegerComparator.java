package unnamed;

import java.util.Comparator;

/**
 * Compares two APN numbers (ports, country and network codes); an unset value (null) equals only an unset one. A comparator given on creation (or none, null) decides between values this one finds equal.
 */
public class IntegerComparator implements Comparator<Integer> {
    private final Comparator<Integer> next;

    public IntegerComparator(Comparator<Integer> next) {
        this.next = next;
    }

    @Override
    public int compare(Integer recommended, Integer actual) {
        int result = compareValues(recommended, actual);
        return result == 0 && next != null ? next.compare(recommended, actual) : result;
    }

    private static int compareValues(Integer recommended, Integer actual) {
        if (recommended == null || actual == null) {
            return recommended == actual ? 0 : (recommended == null ? -1 : 1);
        }
        return recommended.compareTo(actual);
    }
}
