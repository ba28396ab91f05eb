package unnamed;

/**
 * Checks of the values that configure the device health tests.
 */
public final class Validation {
    private Validation() {
    }

    /**
     * True for 0 to 100 inclusive.
     */
    public static boolean isValidPercentage(int value) {
        return value >= 0 && value <= 100;
    }
}
