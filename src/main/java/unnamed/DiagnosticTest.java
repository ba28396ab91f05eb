package unnamed;

import android.content.Context;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;

/**
 * A device health test that reads its parameters with loadParameters; an {@link AbstractTest}
 * under the name its tests use.
 */
public abstract class DiagnosticTest extends AbstractTest {
    protected DiagnosticTest(final Context context) {
        super(context);
    }

    /**
     * The parameters the test runs with, which its result carries.
     */
    protected TestParameters getTestName() {
        return getTestParameters();
    }

    protected <T> T loadParameters(final Class<T> parametersClass) {
        return getParameters(parametersClass);
    }
}
