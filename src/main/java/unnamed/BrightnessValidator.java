package unnamed;

/**
 * Checks a configured screen brightness: the settings' range, 0 to 255.
 */
public final class BrightnessValidator {
    private static final int MAX_BRIGHTNESS = 255;

    private BrightnessValidator() {
    }

    public static boolean isValidBrightness(int brightness) {
        return brightness >= 0 && brightness <= MAX_BRIGHTNESS;
    }
}
