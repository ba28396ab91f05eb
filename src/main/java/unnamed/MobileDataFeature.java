package unnamed;

/**
 * The mobile data settings alert feature; its alert item has id 305.
 */
public final class MobileDataFeature {

    private static final int ALERT_ID = 305;

    private static final AlertItem ALERT_ITEM = new AlertItem(ALERT_ID);

    private MobileDataFeature() {
    }

    public static AlertItem getAlertItem() {
        return ALERT_ITEM;
    }
}
