package unnamed;

/**
 * The pushed-trigger alert as the push notification's browser entry sees it; clearing it clears the
 * notification alert that waits on the Notifications tab.
 */
public final class PushTriggerManager {

    private static final PushTriggerManager INSTANCE = new PushTriggerManager();

    private PushTriggerManager() {
    }

    public static PushTriggerManager getInstance() {
        return INSTANCE;
    }

    public void clear() {
        FeatureListenerLd.getInstance().clearAlert();
    }
}
