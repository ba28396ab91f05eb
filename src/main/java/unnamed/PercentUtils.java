package unnamed;

/**
 * Percentages of the device health tests: checks a configured percentage and turns a part of a
 * whole into a percentage.
 */
public final class PercentUtils {
    private PercentUtils() {
    }

    /**
     * True for 0 to 100 inclusive.
     */
    public static boolean isValidPercentage(int value) {
        return Validation.isValidPercentage(value);
    }

    /**
     * The part as a whole percentage of the total, rounded down; 0 for a total of 0.
     */
    public static int toPercentage(long part, long total) {
        return total == 0 ? 0 : (int) (part * 100 / total);
    }
}
