package com.valsaro.pr.mytmobile.diagnostics.test.core;

import java.io.Serializable;

/**
 * A container class whose objects hold useful information about the test with which they are associated. This class
 * holds the information like class names of result activities and resource IDs of some captions, etc. for the benefit
 * of the infrastructure around the test framework.
 * 
 */
public class TestInfo implements Serializable {
    /**
     * Keep this unchanged across compatible field changes, or serialized instances no longer
     * deserialize.
     */
    private static final long serialVersionUID = 3486106560936771158L;
    private final int testLabelResId;
    private final int testDescriptionResId;

    /**
     * Null for tests without a result activity; hasResultActivity reports this.
     */
    private final TestResultActivityInfo resultActivityInfo;

    public TestInfo(final TestResultActivityInfo resultActivityInfo, final int testCaptionResId,
            final int testDescriptionResId) {
        this.resultActivityInfo = resultActivityInfo;
        // The constructor's caption ID is stored as the label ID and is read back through
        // getTestLabelResId.
        this.testLabelResId = testCaptionResId;
        this.testDescriptionResId = testDescriptionResId;
    }

    public TestResultActivityInfo getResultActivityInfo() {
        return this.resultActivityInfo;
    }

    public int getTestDescriptionResId() {
        return this.testDescriptionResId;
    }

    public int getTestLabelResId() {
        return this.testLabelResId;
    }

    public boolean hasResultActivity() {
        return this.resultActivityInfo != null;
    }
}
