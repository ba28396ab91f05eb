/*
 * Shows the wallpaper test's result as a dialog that binds no result data and only offers
 * wallpaper fix options above the close option.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.selfhelp.R;

import unnamed.DeviceUtils;
import unnamed.FixAction;
import unnamed.HtcWallpaperAction;
import unnamed.WallpaperAction;

public class WallpaperResultActivity extends TestResultDialogActivity {

	private final FixAction wallpaperAction = new WallpaperAction(this);

	private final FixAction htcWallpaperAction = new HtcWallpaperAction(this);

	@Override
	protected FixAction[] getActions(TestResult result) {
		// On HTC devices only the HTC action is offered; elsewhere the generic action comes first,
		// then the HTC one.
		return DeviceUtils.isManufacturer("htc") ? new FixAction[]{htcWallpaperAction} : new FixAction[]{wallpaperAction, htcWallpaperAction};
	}

	@Override
	protected void bindResult(TestResult result) {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dd_fix_wallpaper;
	}
}
