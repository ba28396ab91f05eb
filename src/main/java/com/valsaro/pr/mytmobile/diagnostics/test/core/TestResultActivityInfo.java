package com.valsaro.pr.mytmobile.diagnostics.test.core;

import android.app.Activity;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AbstractTestResultActivity;

import java.io.Serializable;

/**
 * A container class for information about a test result activity class. Additional information about the activity class
 * can be added here.
 * 
 */
public final class TestResultActivityInfo implements Serializable {
    private static final long serialVersionUID = -4971524052405453917L;
    /**
     * The constructor accepts only AbstractTestResultActivity subclasses; the getter widens the
     * type to Activity.
     */
    private final Class<? extends AbstractTestResultActivity> activityClass;
    /**
     * Returned by isDialog. Each test sets it in its TestInfo.
     */
    private final boolean dialog;

    public TestResultActivityInfo(final Class<? extends AbstractTestResultActivity> activityClass, final boolean dialog) {
        this.activityClass = activityClass;
        this.dialog = dialog;
    }

    public Class<? extends Activity> getTestResultActivityClass() {
        return this.activityClass;
    }

    public boolean isDialog() {
        return this.dialog;
    }
}
