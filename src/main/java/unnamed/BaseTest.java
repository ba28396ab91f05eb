package unnamed;

import android.content.Context;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;

/**
 * A device health test that builds its result in createResult or runTest; an {@link AbstractTest}
 * under the name its tests use.
 */
public abstract class BaseTest extends AbstractTest {
    protected BaseTest(final Context context) {
        super(context);
    }

    /**
     * The parameters the test runs with, which its result carries.
     */
    protected TestParameters getTestId() {
        return getTestParameters();
    }
}
