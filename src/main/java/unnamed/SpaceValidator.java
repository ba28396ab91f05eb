package unnamed;

/**
 * Checks the configured minimum of free internal space, a percentage.
 */
public final class SpaceValidator {
    private SpaceValidator() {
    }

    public static boolean isValidFreeSpace(int percent) {
        return Validation.isValidPercentage(percent);
    }
}
