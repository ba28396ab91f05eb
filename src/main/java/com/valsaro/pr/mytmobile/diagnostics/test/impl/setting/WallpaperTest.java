/*
 * Reports whether SettingsReader's wallpaper flag is set, mapping true to FAILURE and false to
 * SUCCESS. One Result built from the flag supplies both the summary text and the object stored in
 * the TestResult, so the two always agree. No parameters are checked.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import android.content.Context;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResultActivityInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.WallpaperResultActivity;
import com.valsaro.selfhelp.R;

import java.io.Serializable;

import unnamed.BaseTest;
import unnamed.SettingsReader;

public class WallpaperTest extends BaseTest {
	public WallpaperTest(final Context context) {
		super(context);
	}

	@Override
	protected void validateParameters(final TestParameters parameters) {

	}

	@Override
	public TestInfo getTestInfo() {
		return new TestInfo(new TestResultActivityInfo(WallpaperResultActivity.class, true),
		        R.string.wallpaper_test_label, R.string.wallpaper_test_description);
	}

	@Override
	protected TestResult runTest() {
		boolean isLive = SettingsReader.isWallpaperEnabled(getContext());
        Result result = new Result(isLive);
        // The summary comes from the same Result instance that is stored, so true shows
        // wallpaper_live and false shows wallpaper_static.
        return new TestResult(isLive ? TestStatus.FAILURE : TestStatus.SUCCESS,
                result.getFormattedWallpaperType(getContext()), getName(), result, getTestInfo());
	}

    public static class Result implements Serializable {

        private static final long serialVersionUID = -5314519619040603087L;
        private final boolean enabled;

        public Result(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Resolves the string against whatever Context is passed on each call, so the text follows
         * that context's resources rather than those in effect when the test ran.
         */
        public String getFormattedWallpaperType(Context context) {
            return context.getString(enabled ? R.string.wallpaper_live : R.string.wallpaper_static);
        }

        public boolean isEnabled() { return enabled; }
    }
}
