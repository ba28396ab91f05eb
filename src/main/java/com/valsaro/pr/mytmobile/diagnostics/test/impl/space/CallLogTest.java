/*
 * Reads the number of call log entries and reports it, succeeding whenever a count is available. A
 * SettingsReader result of -1 is taken to mean the log could not be read, and the test ends with
 * TestExecutionException instead of producing a result. The count is placed both in the localized
 * summary text and in a serializable Result.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.space;

import android.content.Context;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResultActivityInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.exception.TestExecutionException;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.CallLogResultActivity;
import com.valsaro.selfhelp.R;

import java.io.Serializable;

import unnamed.BaseTest;
import unnamed.SettingsReader;

public class CallLogTest extends BaseTest {

	public CallLogTest(final Context context) {
		super(context);
	}

	@Override
	protected void validateParameters(final TestParameters parameters) {

	}

	@Override
	public TestInfo getTestInfo() {
		return new TestInfo(new TestResultActivityInfo(CallLogResultActivity.class, true),
		        R.string.call_log_test_label, R.string.call_log_test_description);
	}

	@Override
	protected TestResult runTest() throws TestExecutionException {
		final int callLogEntries = SettingsReader.getCallLogEntries(getContext());
		// Only -1 is treated as an error. Zero is a valid count and still gives SUCCESS.
		if (callLogEntries == -1) {
			throw new TestExecutionException("Could not retrieve call log");
		}
		// For example, a count of 42 fills the call_log_entries_text format with 42.
		String text = getContext().getResources().getString(R.string.call_log_entries_text, callLogEntries);
		// The status is SUCCESS whatever the count, so large logs are reported rather than rated.
		return new TestResult(TestStatus.SUCCESS, text, getName(), new Result(callLogEntries), getTestInfo());
	}

	public static final class Result implements Serializable {

		private static final long serialVersionUID = -1890801617868717456L;

		private final int callLogEntries;

		Result(final int callLogEntries) {
			this.callLogEntries = callLogEntries;
		}

		public int getCallLogEntriesNumber() {
			return callLogEntries;
		}
	}
}
