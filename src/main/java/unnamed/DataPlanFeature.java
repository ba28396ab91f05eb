package unnamed;

/**
 * The data plan check alert feature; its alert item has id 302.
 */
public final class DataPlanFeature {

    private static final int ALERT_ID = 302;

    private static final AlertItem ALERT_ITEM = new AlertItem(ALERT_ID);

    private DataPlanFeature() {
    }

    public static AlertItem getAlertItem() {
        return ALERT_ITEM;
    }
}
