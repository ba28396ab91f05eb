package unnamed;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;

/**
 * Keeps a test's result as the test gave it, then hands it to the next handler when there is one.
 */
public class DefaultResultHandler implements ResultHandler {
    private final ResultHandler next;

    public DefaultResultHandler(ResultHandler next) {
        this.next = next;
    }

    @Override
    public TestResult handle(TestResult result) {
        return next == null ? result : next.handle(result);
    }
}
