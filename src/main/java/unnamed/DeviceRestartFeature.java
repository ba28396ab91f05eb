package unnamed;

/**
 * The device restart reminder feature; its alert item has id 301.
 */
public final class DeviceRestartFeature {

    private static final int ALERT_ID = 301;

    private static final AlertItem ALERT_ITEM = new AlertItem(ALERT_ID);

    private DeviceRestartFeature() {
    }

    public static AlertItem getAlertItem() {
        return ALERT_ITEM;
    }
}
