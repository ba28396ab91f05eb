package unnamed;

import android.content.Context;
import android.content.Intent;

import com.valsaro.pr.mytmobile.diagnostics.intent.ServiceAction;

/**
 * Builds the intents that start the diagnostics task service (TaskService): the action is the
 * {@link ServiceAction} with the package name in front, and app events carry the app's package name.
 */
public class ServiceIntentFactory {
    /** Extra: the package name of the app an app event is about. */
    public static final String EXTRA_PACKAGE_NAME = "packageName";

    private static final String TASK_SERVICE = "com.valsaro.pr.mytmobile.diagnostics.service.TaskService";

    private final Context context;

    public ServiceIntentFactory(Context context) {
        this.context = context;
    }

    private Intent create(ServiceAction action) {
        Intent intent = new Intent();
        intent.setClassName(context, TASK_SERVICE);
        intent.setAction(action.withPackage(context));
        return intent;
    }

    private Intent create(ServiceAction action, String packageName) {
        return create(action).putExtra(EXTRA_PACKAGE_NAME, packageName);
    }

    /** Sent when the app starts: the app tracker records the apps installed so far. */
    public Intent createIntent() {
        return create(ServiceAction.INITIALIZE_APP_TRACKER);
    }

    public Intent createSystemStartupIntent() {
        return create(ServiceAction.SYSTEM_STARTUP);
    }

    /** Sent when a SIM is loaded: data bound to another SIM is cleared. */
    public Intent createSimLoadedIntent() {
        return create(ServiceAction.CLEAR_SIM_BOUND_DATA);
    }

    public Intent createTimeSetIntent() {
        return create(ServiceAction.TIME_SET);
    }

    public Intent createCustomerCareCallIntent() {
        return create(ServiceAction.CUSTOMER_CARE_CALL);
    }

    public Intent createAppInstalledIntent(String packageName) {
        return create(ServiceAction.APP_INSTALLED, packageName);
    }

    public Intent createAppUpdatedIntent(String packageName) {
        return create(ServiceAction.APP_UPDATED, packageName);
    }

    public Intent createAppRemovedIntent(String packageName) {
        return create(ServiceAction.APP_REMOVED, packageName);
    }
}
