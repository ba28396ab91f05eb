/*
 * Checks whether installing apps from unknown sources is allowed and turns the answer into a test
 * result, where allowed gives FAILURE and not allowed gives SUCCESS. runTest reads the flag
 * through SettingsReader, then picks a matching status and localized text. It wraps the raw flag
 * in a serializable Result so that the result screen named in getTestInfo can read it back. The
 * test takes no parameters, so validateParameters accepts anything.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import android.content.Context;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResultActivityInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.UnknownSourcesResultActivity;
import com.valsaro.selfhelp.R;

import java.io.Serializable;

import unnamed.BaseTest;
import unnamed.SettingsReader;

public class UnknownSourcesTest extends BaseTest {
	public UnknownSourcesTest(final Context context) {
		super(context);
	}

	@Override
	protected void validateParameters(final TestParameters parameters) {

	}

	@Override
	public TestInfo getTestInfo() {
		return new TestInfo(new TestResultActivityInfo(UnknownSourcesResultActivity.class, true),
		        R.string.unknown_sources_label, R.string.unknown_sources_description);
	}

	@Override
	protected TestResult runTest() {
		final boolean unknownSources = SettingsReader.isUnknownSourcesEnabled(getContext());
		// A device that allows unknown sources fails. For example, true gives FAILURE with the
		// unknown_sources_enabled text, and false gives SUCCESS with unknown_sources_disabled.
		final TestStatus status = unknownSources ? TestStatus.FAILURE : TestStatus.SUCCESS;
		final String status_str = getContext().getString(unknownSources ? R.string.unknown_sources_enabled : R.string.unknown_sources_disabled);
		TestResult result = new TestResult(status, status_str, getName(), new Result(unknownSources), getTestInfo());
		return result;
	}

	public static final class Result implements Serializable
	{
		private static final long serialVersionUID = 2532053669838816860L;

		/**
		 * Keeps the raw flag so that it travels with the TestResult when serialized.
		 */
		private final boolean unknownSourcesEnabled;

		Result(boolean unknownSources)
		{
			this.unknownSourcesEnabled = unknownSources;
		}

		protected boolean isUnknownSourcesEnabled()
		{
			return this.unknownSourcesEnabled;
		}
	}
}
