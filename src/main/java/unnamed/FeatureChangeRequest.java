package unnamed;

import com.valsaro.pr.mytmobile.diagnostics.system.settings.PowerSaverSettings;

import java.util.HashMap;
import java.util.Map;

/** Analytics event: a power saver feature was chosen or left out as the power saver was turned on. */
public class FeatureChangeRequest {
    private final PowerSaverSettings.Feature feature;

    private final boolean enabled;

    public FeatureChangeRequest(PowerSaverSettings.Feature feature, boolean enabled) {
        this.feature = feature;
        this.enabled = enabled;
    }

    /** Records this event with {@link Analytics}. */
    public void send() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("Feature", feature.getProtocolName());
        parameters.put("Enabled", String.valueOf(enabled));
        Analytics.logEvent("Power Saver Feature", parameters);
    }
}
