/*
 * Shows a storage test's result as a dialog: total and free space for internal storage and, when
 * reported, for external storage, with one storage fix option placed above the close option that
 * the base class adds.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.view.View;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.space.SpaceInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.space.SpaceTest$Result;
import com.valsaro.selfhelp.R;

import unnamed.FixAction;
import unnamed.SpaceFixAction;

public class SpaceTestResultActivity extends TestResultDialogActivity {

	private final FixAction fixAction = new SpaceFixAction(this);

	/**
	 * Joins the formatted free space with its percentage; for a formatted value "X" and 15 percent
	 * it returns "X (15%)".
	 */
	private String formatFreeSpaceSummary(SpaceInfo space) {
		return space.getFormattedFreeSpace(this) + " (" + space.getFreeSpacePercents() + "%)";
	}

	@Override
	protected FixAction[] getActions(TestResult result) {
		return new FixAction[]{fixAction};
	}

	@Override
	protected void bindResult(TestResult result) {
		SpaceTest$Result spaceResult = result.getData(SpaceTest$Result.class);

		SpaceInfo internal = spaceResult.getInternalStorage();
		((TextView) findViewById(R.id.internal_total_space)).setText(internal.getFormattedTotalSpace(this));
		((TextView) findViewById(R.id.internal_free_space)).setText(formatFreeSpaceSummary(internal));

		SpaceInfo external = spaceResult.getExternalStorage();
		// A null external storage means none was reported, so its whole section is hidden instead
		// of filled.
		if (external == null) {
			findViewById(R.id.external_space_layout).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.external_total_space)).setText(external.getFormattedTotalSpace(this));
			((TextView) findViewById(R.id.external_free_space)).setText(formatFreeSpaceSummary(external));
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.dd_fix_space;
	}
}
