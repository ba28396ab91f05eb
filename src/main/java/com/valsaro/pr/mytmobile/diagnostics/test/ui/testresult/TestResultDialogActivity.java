/*
 * Base for result screens shown as dialogs: showResult builds a fixed frame, titles it with the
 * test's label, inflates the subclass layout into the content area, lets the subclass bind the
 * result, then adds one row per fix action. Subclasses supply getLayoutId and bindResult and may
 * override getActions.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.selfhelp.R;

import unnamed.CloseAction;
import unnamed.FixAction;

public abstract class TestResultDialogActivity extends AbstractTestResultActivity {

	private ViewGroup dialogContainer;

	private final FixAction closeOption = new CloseAction(this);

	/**
	 * Each FixAction both labels its row and serves as that row's click listener.
	 */
	private void addOption(FixAction option) {
		View layout = getLayoutInflater().inflate(R.layout.dd_dialog_option, null);
		TextView button = (TextView) layout.findViewById(R.id.optionLabel);
		button.setText(option.getLabel());
		button.setOnClickListener(option);
		dialogContainer.addView(layout);
	}

	private void inflateContent(TestResult result) {
		ViewGroup content = (ViewGroup) findViewById(R.id.contentContainer);
		getLayoutInflater().inflate(getLayoutId(), content);
		// Runs after the subclass layout is inflated into contentContainer, so subclasses can find
		// their own views with findViewById.
		bindResult(result);
	}

	private void setTitle(TestResult result) {
		((TextView) findViewById(R.id.title)).setText(result.getTestInfo().getTestLabelResId());
	}

	private void addOptions(TestResult result) {
		for (FixAction option : getActions(result)) {
			addOption(option);
		}
		// The close option comes after the subclass actions, so it is always the last row, and the
		// only one when getActions is not overridden.
		addOption(closeOption);
	}

	@Override
	protected void showResult(TestResult result) {
		// Must precede setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.dd_test_result_dialog);
		dialogContainer = (ViewGroup) findViewById(R.id.dialogContainer);

		setTitle(result);

		inflateContent(result);

		addOptions(result);
	}

	protected FixAction[] getActions(TestResult result) {
		return new FixAction[0];
	}

	protected abstract void bindResult(TestResult result);

	protected abstract int getLayoutId();
}
