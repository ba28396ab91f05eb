package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valsaro.pr.mytmobile.wfc.intent.MetricServiceAction;
import com.valsaro.pr.mytmobile.wfc.service.MetricsService;

/** Builds the intents that start the Wi-Fi calling metrics service. */
public class MetricIntentBuilder {
    private final Context context;

    public MetricIntentBuilder(Context context) {
        this.context = context;
    }

    /** Stores the metric the extras describe. */
    public Intent build(Bundle extras) {
        Intent intent = build(MetricServiceAction.STORE_METRIC);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /** Checks whether another SIM is in the phone. */
    public Intent buildSimChanged() {
        return build(MetricServiceAction.CHECK_SIM_CHANGED);
    }

    Intent build(MetricServiceAction action) {
        Intent intent = new Intent(context, MetricsService.class);
        intent.setAction(action.withPackage(context));
        return intent;
    }
}
