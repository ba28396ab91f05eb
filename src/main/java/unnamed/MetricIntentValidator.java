package unnamed;

import android.content.Intent;
import android.text.TextUtils;

/** Checks a metric broadcast: it must name its metric type (extra "metric_type"). */
public final class MetricIntentValidator {
    static final String EXTRA_METRIC_TYPE = "metric_type";
    static final String EXTRA_TIMESTAMP = "timestamp";

    private MetricIntentValidator() {
    }

    public static boolean isValid(Intent intent) {
        return intent != null && intent.getExtras() != null
                && !TextUtils.isEmpty(intent.getStringExtra(EXTRA_METRIC_TYPE));
    }
}
