package unnamed;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.pr.mytmobile.data.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

/** An IQ toggle analytics event with its fields; sent, it is logged and kept for the daily analytics upload. */
public class BaseAnalyticsEvent {
    private final String name;
    private final Map<String, String> fields = new HashMap<String, String>();

    public BaseAnalyticsEvent(String name) {
        this.name = name;
    }

    /** Sets a field; a later value replaces an earlier one. */
    public void put(String key, Object value) {
        fields.put(key, String.valueOf(value));
    }

    public void send() {
        Analytics.logEvent(name, new HashMap<String, String>(fields));
        AnalyticsEvent event = new AnalyticsEvent(name, System.currentTimeMillis() / 1000);
        event.getParameters().putAll(fields);
        AnalyticsTracker.track(AccessApplication.getAppContext(), event);
    }
}
