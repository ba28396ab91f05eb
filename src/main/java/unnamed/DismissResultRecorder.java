package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Records with {@link Analytics} that the user dismissed a test's result. */
public class DismissResultRecorder {
    private final String testName;

    public DismissResultRecorder(String testName) {
        this.testName = testName;
    }

    public void record() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("Test", String.valueOf(testName));
        Analytics.logEvent("Test Result Dismissed", parameters);
    }
}
