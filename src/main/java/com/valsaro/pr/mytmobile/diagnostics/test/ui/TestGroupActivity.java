/*
 * Opens a diagnostics screen for one test group, chosen by an integer index read from the intent
 * extras. The index is checked against the TestGroup enum's range before the base activity's
 * onCreate runs. createContentFragment passes it to a TestGroupFragment through its arguments. The
 * three event handlers only call the base implementations while carrying the FeatureToggled
 * annotation.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valsaro.pr.mytmobile.diagnostics.diagnostic.TestGroup;

import unnamed.DiagnosticCompletedEvent;
import unnamed.DiagnosticStartedEvent;
import unnamed.FeatureToggled;
import unnamed.TestGroupFragment;
import unnamed.TestResultUpdatedEvent;

public class TestGroupActivity extends BaseDeviceHealthActivity {
    private int testGroupId;

    private boolean findRunTestsButton() {
        // True when the index is outside the enum's range; with four values, 0 to 3 pass and 4 or
        // -1 fail.
        return this.testGroupId > TestGroup.values().length - 1 || this.testGroupId < 0;
    }

    @Override
    protected Fragment createContentFragment() {
        final Fragment contentFragment = new TestGroupFragment();
        final Bundle args = new Bundle();

        // The fragment reads the group under this key.
        args.putInt("TEST_FRAGMENT_TYPE_KEY", testGroupId);
        contentFragment.setArguments(args);

        return contentFragment;
    }

    @Override
    protected boolean isRunButtonEnabled() {
        // The run button is always enabled for a test group.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The index must be set and checked before super.onCreate, so an invalid value throws
        // before any base setup.
        this.testGroupId = getIntent().getExtras().getInt("test_group_key");
        if (findRunTestsButton()) {
            throw new IllegalArgumentException("Passed testGroupId=" + this.testGroupId + ", but TestGroup max value is " + (TestGroup.values().length - 1));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    @FeatureToggled
    public void onDiagnosticCompleted(DiagnosticCompletedEvent event) {
        super.onDiagnosticCompleted(event);
    }

    @Override
    @FeatureToggled
    public void onDiagnosticStarted(DiagnosticStartedEvent event) {
        super.onDiagnosticStarted(event);
    }

    @Override
    @FeatureToggled
    public void onTestResultUpdated(TestResultUpdatedEvent event) {
        super.onTestResultUpdated(event);
    }
}
