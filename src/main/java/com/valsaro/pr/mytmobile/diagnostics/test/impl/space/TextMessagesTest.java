/*
 * Reads how many SMS messages were received and sent using SettingsReader and reports both counts
 * in a localized message. The test never fails on the counts themselves: it either succeeds or
 * throws when they cannot be read. The counts are also wrapped in a TextMessagesTest$Result for
 * the result screen.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.space;

import android.content.Context;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResultActivityInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.exception.TestExecutionException;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.TextMessagesResultActivity;
import com.valsaro.selfhelp.R;

import unnamed.DiagnosticTest;
import unnamed.SettingsReader;

/**
 * Reports the number of received and sent SMS messages.
 */
public class TextMessagesTest extends DiagnosticTest {
    
    public TextMessagesTest(final Context context) {
        super(context);
    }
    
    @Override
    protected void validateParameters(final TestParameters parameters) {
    	// no parameters to check
    }
    
    @Override
    public TestInfo getTestInfo() {
        return new TestInfo(
                new TestResultActivityInfo(TextMessagesResultActivity.class, true),
                R.string.text_messages_test_label,
                R.string.text_messages_test_description);
    }
    
    @Override
    protected TestResult runTest() throws TestExecutionException {
        Context context = getContext();
        int received = SettingsReader.readReceivedCount(context);
        int sent = SettingsReader.readSentCount(context);
        
        // A -1 from either reader means the message store could not be read, so the run aborts
        // with an exception instead of reporting a wrong count.
        if (received == -1 || sent == -1) {
            throw new TestExecutionException("can't read inbox and sent sms uri");
        }
        
        // Joins the two localized strings with a space, received first, for example "received
        // text, then sent text".
        String message = getContext().getString(R.string.text_messages_received_result, received)
                + " " + getContext().getString(R.string.text_messages_sent_result, sent);
        
        return new TestResult(TestStatus.SUCCESS, message, getTestName(), new TextMessagesTest$Result(received, sent), getTestInfo());
    }
}
