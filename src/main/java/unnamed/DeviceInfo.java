package unnamed;

/** The device id and connection check as the Home and Issue Assist screens use them (see {@link DeviceInfo2}). */
public final class DeviceInfo {
    public static final int CONNECTION_OK = DeviceInfo2.CONNECTION_OK;

    private DeviceInfo() {
    }

    /** The device IMEI, or "" when there is none. */
    public static String getDeviceId() {
        return DeviceInfo2.getDeviceId();
    }

    public static int checkConnection(int connectionType) {
        return DeviceInfo2.checkConnection(connectionType);
    }
}
