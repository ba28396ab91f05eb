package unnamed;

/**
 * Names of the device health tests, by which results are stored and tests are created, and the
 * names each test group covers.
 */
public final class TestNames {
    public static final String BATTERY_LEVEL = "batteryLevel";
    public static final String BATTERY_TEMPERATURE = "batteryTemperature";
    public static final String BATTERY_HEALTH = "batteryHealth";
    public static final String ACCOUNT_SYNC = "accountSync";
    public static final String BLUETOOTH = "bluetooth";
    public static final String GPS = "gps";
    public static final String WIFI = "wifi";
    public static final String SCREEN_BRIGHTNESS = "screenBrightness";
    public static final String SCREEN_TIMEOUT = "screenTimeout";
    public static final String WALLPAPER = "wallpaper";
    public static final String RAM = "ram";
    public static final String APPS_RUNNING = "appsRunning";
    public static final String SPACE = "space";
    public static final String APPS_INFO = "appsInfo";
    public static final String CALL_LOG = "callLog";
    public static final String TEXT_MESSAGES = "textMessages";
    public static final String OS_VERSION = "osVersion";
    public static final String OS_ROOTED = "osRooted";
    public static final String UNKNOWN_SOURCES = "unknownSources";
    public static final String DEVICE_UPTIME = "deviceUptime";
    public static final String NETWORK_TYPE = "networkType";
    public static final String MOBILE_DATA = "mobileData";
    public static final String DATA_ROAMING = "dataRoaming";
    public static final String APN_SETTINGS = "apnSettings";
    public static final String AIRPLANE_MODE = "airplaneMode";

    /**
     * The battery tests and the settings that drain the battery (the power saver features).
     */
    public static final String[] BATTERY_TESTS = {
        BATTERY_LEVEL, BATTERY_TEMPERATURE, BATTERY_HEALTH, ACCOUNT_SYNC, BLUETOOTH, GPS, WIFI,
        SCREEN_BRIGHTNESS, SCREEN_TIMEOUT, WALLPAPER
    };

    /**
     * Memory, storage and the remaining device settings.
     */
    public static final String[] PERFORMANCE_TESTS = {
        RAM, APPS_RUNNING, SPACE, APPS_INFO, CALL_LOG, TEXT_MESSAGES, OS_VERSION, OS_ROOTED,
        UNKNOWN_SOURCES, DEVICE_UPTIME, NETWORK_TYPE, MOBILE_DATA, DATA_ROAMING, APN_SETTINGS, AIRPLANE_MODE
    };

    private TestNames() {
    }
}
