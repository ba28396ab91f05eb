package unnamed;

import java.util.Comparator;

/**
 * Compares two APN type lists ("default,mms,supl") as sets, in any order and case; "*" covers every type. A comparator given on creation (or none, null) decides between values this one finds equal.
 */
public class ApnTypeComparator implements Comparator<String> {
    private final Comparator<String> next;

    public ApnTypeComparator(Comparator<String> next) {
        this.next = next;
    }

    @Override
    public int compare(String recommended, String actual) {
        int result = compareValues(recommended, actual);
        return result == 0 && next != null ? next.compare(recommended, actual) : result;
    }

    private static int compareValues(String recommended, String actual) {
        java.util.Set<String> r = toSet(recommended);
        java.util.Set<String> a = toSet(actual);
        if (r.equals(a) || r.contains("*") && a.contains("*")) {
            return 0;
        }
        if (a.contains("*") && !r.isEmpty()) {
            return 0;
        }
        return r.toString().compareTo(a.toString());
    }

    private static java.util.Set<String> toSet(String types) {
        java.util.Set<String> result = new java.util.TreeSet<>();
        if (types != null) {
            for (String type : types.split(",")) {
                String t = type.trim().toLowerCase(java.util.Locale.US);
                if (t.length() > 0) {
                    result.add(t);
                }
            }
        }
        return result;
    }
}
