package unnamed;

/**
 * Arithmetic of the device health tests.
 */
public final class MathUtils {
    private MathUtils() {
    }

    /**
     * The value as a whole percentage of the total, rounded down; 0 for a total of 0.
     */
    public static int calculatePercent(long value, long total) {
        return PercentUtils.toPercentage(value, total);
    }
}
