package unnamed;

/**
 * The usage shown in the notification bar (windowshade) feature; its alert item has id 403.
 */
public final class WindowshadeUsageFeature {

    private static final int ALERT_ID = 403;

    private static final AlertItem ALERT_ITEM = new AlertItem(ALERT_ID);

    private WindowshadeUsageFeature() {
    }

    public static AlertItem getAlertItem() {
        return ALERT_ITEM;
    }
}
