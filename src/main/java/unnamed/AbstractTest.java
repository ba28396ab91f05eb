package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Context;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.exception.InvalidTestParametersException;

import java.io.Serializable;

/**
 * Base of a device health test: validates the parameters it is given, performs the check and
 * returns its result; a test that cannot run gives an empty result.
 */
public abstract class AbstractTest {
    private final Context context;

    private TestParameters testParameters = new TestParameters(null);

    protected AbstractTest(final Context context) {
        this.context = context;
    }

    protected abstract void validateParameters(TestParameters parameters) throws InvalidTestParametersException;

    protected abstract TestResult performTest();

    public abstract TestInfo getTestInfo();

    /**
     * The class of the object inside this test's parameters, or null for a test without
     * parameters.
     */
    public Class<? extends Serializable> getParametersClass() {
        return null;
    }

    /**
     * Runs the test with the given parameters. Invalid parameters or a failure while testing give
     * an empty result.
     */
    public TestResult run(final TestParameters parameters) {
        TestResult result;
        try {
            validateParameters(parameters);
            testParameters = parameters;
            result = performTest();
        } catch (InvalidTestParametersException e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".run(): Invalid parameters.");
            result = TestResult.createEmptyResult(getTestInfo());
        } catch (RuntimeException e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".run(): Failed.");
            result = TestResult.createEmptyResult(getTestInfo());
        }
        return result;
    }

    protected Context getContext() {
        return context;
    }

    protected TestParameters getTestParameters() {
        return testParameters;
    }

    protected <T> T getParameters(final Class<T> parametersClass) {
        return testParameters.getParameters(parametersClass);
    }
}
