package unnamed;

import android.content.Context;
import android.content.Intent;

import com.valsaro.pr.mytmobile.diagnostics.intent.ServiceAction;
import com.valsaro.pr.mytmobile.diagnostics.service.TaskService;

/**
 * Builds the intent that has the diagnostics task service (TaskService) load the diagnostics
 * configuration; the service answers with a {@link ConfigLoadedEvent}.
 */
public class ConfigUpdateIntentBuilder {
    private final Context context;

    public ConfigUpdateIntentBuilder(Context context) {
        this.context = context;
    }

    public Intent build() {
        Intent intent = new Intent(context, TaskService.class);
        intent.setAction(ServiceAction.LOAD_CONFIGURATION.withPackage(context));
        return intent;
    }
}
