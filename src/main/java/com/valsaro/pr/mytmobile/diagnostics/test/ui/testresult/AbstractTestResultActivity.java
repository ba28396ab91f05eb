/*
 * Base screen for one diagnostic test result, opened by an intent whose action is "displayResult".
 * onCreate reads the test name and the serialized TestResult from the intent extras. It closes at
 * once when there is no usable result; otherwise it hands the result to the subclass's showResult.
 * dismissResult marks the test's active result as dismissed, and the settingsChanged flag, kept
 * across instance-state saves, makes sure the dismissal is recorded only once.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;

import unnamed.ActiveResult;
import unnamed.DismissResultRecorder;
import unnamed.ResultController;
import unnamed.TestManager;

public abstract class AbstractTestResultActivity extends FragmentActivity {
    private TestResult result;
    private ResultController resultController;
    private String testName;
    /**
     * Set by the first dismissResult call and restored after recreation, so the dismissal recorder
     * runs at most once for this screen.
     */
    private boolean settingsChanged;

    protected TestResult getResult() {
        return result;
    }

    protected abstract void showResult(TestResult result);

    /**
     * Safe to call repeatedly: after the first call only the active result is marked dismissed
     * again.
     */
    public void dismissResult() {
        if (!settingsChanged) {
            new DismissResultRecorder(testName).record();
        }
        settingsChanged = true;
        ActiveResult activeResult = resultController.getActiveResult();
        if (activeResult != null) {
            activeResult.markDismissed(testName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before showResult, because subclasses may call dismissResult while binding and
        // that method uses resultController.
        resultController = TestManager.getInstance(this).getResultController();

        final Intent intent = getIntent();
        // With any other action, testName and result stay null and nothing is shown.
        if ("displayResult".equals(intent.getAction())) {
            testName = intent.getStringExtra("testName");
            result = parseResult(intent);
            // A missing, unreadable or NO_RESULT result closes the screen instead of showing an
            // empty one.
            if (result == null || result.getStatus() == TestStatus.NO_RESULT) {
                finish();
            } else {
                showResult(result);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        settingsChanged = state.getBoolean("settings_changed", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("settings_changed", settingsChanged);
    }

    /**
     * Any failure while reading or casting the extra, including a value of the wrong type, gives
     * null, which makes onCreate finish.
     */
    private TestResult parseResult(Intent intent) {
        try {
            return (TestResult) intent.getSerializableExtra("testResult");
        } catch (Exception e) {
            return null;
        }
    }
}
