package unnamed;

/**
 * URL prefixes of native schemes that a framed web page hands to the app registered for them.
 */
public final class SchemeConfig {

    public static final String[] PREFIXES = { "sms:", "smsto:", "mms:", "mmsto:", "rtsp://", "vnd.youtube:" };

    private SchemeConfig() {
    }
}
