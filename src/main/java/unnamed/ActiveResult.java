package unnamed;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * The results of the latest device health run, by test name, with the tests whose result the user
 * has dismissed. Changes are saved through the {@link ResultController} that holds it.
 */
public class ActiveResult implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 0 while the run is going.
     */
    private long completionTime;

    private final LinkedHashMap<String, TestResult> results = new LinkedHashMap<String, TestResult>();

    private final Set<String> dismissed = new HashSet<String>();

    private transient ResultController controller;

    ActiveResult() {
    }

    void attach(ResultController controller) {
        this.controller = controller;
    }

    public synchronized long getCompletionTime() {
        return completionTime;
    }

    /**
     * Names of the tests with a result, in the order they ran.
     */
    public synchronized List<String> getTestNames() {
        return new ArrayList<String>(results.keySet());
    }

    /**
     * Null when the test has no result in this run.
     */
    public synchronized TestResult getResult(String testName) {
        return results.get(testName);
    }

    public synchronized boolean isDismissed(String testName) {
        return dismissed.contains(testName);
    }

    /**
     * The user has dealt with this test's result: it no longer counts as an alert.
     */
    public void markDismissed(String testName) {
        synchronized (this) {
            dismissed.add(testName);
        }
        if (controller != null) {
            controller.save(this);
        }
    }

    synchronized void putResult(String testName, TestResult result) {
        results.put(testName, result);
        dismissed.remove(testName);
    }

    synchronized void complete(long time) {
        completionTime = time;
    }
}
