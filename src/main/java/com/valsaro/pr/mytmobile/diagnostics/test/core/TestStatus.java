package com.valsaro.pr.mytmobile.diagnostics.test.core;

/**
 * The status returned by a test.
 * 
 */
public enum TestStatus {
    /**
     * The test could not be performed because of an issue that prevented it to run.
     */
    NO_RESULT,

    /**
     * The test completed successfully.
     */
    SUCCESS,

    /**
     * The test completed with results possibly indicating a potential issue.
     */
    WARNING,

    /**
     * The test failed.
     */
    FAILURE,

    /**
     * The test result was marked as fixed.
     */
    FIXED
}
