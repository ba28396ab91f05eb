package unnamed;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;

/**
 * What is done with a device health test's result once the test has run: gives the result the run
 * keeps.
 */
public interface ResultHandler {
    TestResult handle(TestResult result);
}
