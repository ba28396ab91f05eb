package unnamed;

/**
 * The device alerts behind the alert service's notifications, by alert id: clearing one takes the
 * alert as seen, so its mark goes and the next check raises it again while its condition holds.
 */
public final class AlertNotifications {

    private AlertNotifications() {
    }

    public static void clear(int alertId) {
        if (alertId == DeviceRestartFeature.getAlertItem().getId()) {
            FeatureListenerLb.getInstance().clearAlert();
        } else if (alertId == DataPlanFeature.getAlertItem().getId()) {
            FeatureListenerKp.getInstance().clearAlert();
        } else if (alertId == MobileDataFeature.getAlertItem().getId()) {
            FeatureListenerKg.getInstance().clearAlert();
        }
    }
}
