/*
 * Shows the unknown-sources test's result as a dialog: the test's brief description fills the
 * status text, and one unknown-sources action is offered above the close option.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.widget.TextView;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.selfhelp.R;

import unnamed.FixAction;
import unnamed.UnknownSourcesAction;

public class UnknownSourcesResultActivity extends TestResultDialogActivity {

	private final FixAction unknownSourcesAction = new UnknownSourcesAction(this);

	@Override
	protected FixAction[] getActions(TestResult result) {
		return new FixAction[]{unknownSourcesAction};
	}

	/**
	 * Writes the result's brief description rather than reading typed data from the result.
	 */
	@Override
	protected void bindResult(TestResult result) {
		((TextView) findViewById(R.id.unknownSourcesStatus)).setText(result.getBriefResultDescription());
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.dd_fix_unknown_sources;
	}
}
