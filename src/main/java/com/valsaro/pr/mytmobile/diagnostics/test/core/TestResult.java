package com.valsaro.pr.mytmobile.diagnostics.test.core;

import java.io.Serializable;

/**
 * A test result returned by a test.
 * 
 */
public class TestResult implements Serializable {
    private static final long serialVersionUID = 0L;
    private final TestStatus status;
    private final String briefResultDescription;
    private final TestParameters params;
    /**
     * Null for empty results.
     */
    private final Serializable data;
    private final TestInfo testInfo;

    public TestResult(final TestStatus status, final String briefResultDescription, final TestParameters params,
            final Serializable data, final TestInfo testInfo) {
        this.status = status;
        this.briefResultDescription = briefResultDescription;
        this.params = params;
        this.data = data;
        this.testInfo = testInfo;
    }

    /**
     * Creates an empty result. This result can be used, for example, as a fallback when an actual result cannot be
     * constructed.
     * 
     * @param testInfo
     *            Test info to include in the created result.
     * @return A new empty result.
     */
    public static TestResult createEmptyResult(final TestInfo testInfo) {
        // NO_RESULT status, empty description, parameters wrapping null, and no data. isEmpty
        // checks the status only.
        return new TestResult(TestStatus.NO_RESULT, "", new TestParameters(null), null, testInfo);
    }

    /**
     * Creates a copy of this result with the status set to fixed.
     * 
     * @return The fixed copy of this result.
     */
    public TestResult asFixed() {
        // Shares the same params, data and testInfo objects with this result. This result keeps
        // its status.
        return new TestResult(TestStatus.FIXED, this.briefResultDescription, this.params, this.data, this.testInfo);
    }

    public String getBriefResultDescription() {
        return this.briefResultDescription;
    }

    /**
     * Gets a strongly typed reference to the data object (if such was supplied for it).
     * 
     * @param dataClass
     *            Class for the data object to obtain.
     * @return The data as an object with the given type.
     */
    public <T extends Serializable> T getData(final Class<T> dataClass) {
        // Throws ClassCastException on a type mismatch. Null data returns null.
        return dataClass.cast(this.data);
    }

    public Serializable getRawData() {
        return this.data;
    }

    /**
     * Gets the status of this test.
     * 
     * @return This test's status.
     */
    public TestStatus getStatus() {
        return this.status;
    }

    /**
     * Gets an integer code representing the status of this test. This value can be useful when passing test status values
     * via intent extras.
     * 
     * @return This test's status as an integer.
     */
    public int getStatusCode() {
        // Follows declaration order in TestStatus: NO_RESULT 0, SUCCESS 1, WARNING 2, FAILURE 3,
        // FIXED 4. Reordering or inserting constants changes the codes.
        return this.status.ordinal();
    }

    public TestInfo getTestInfo() {
        return this.testInfo;
    }

    public TestParameters getTestParameters() {
        return this.params;
    }

    /**
     * Tests whether this test result object is empty and has no data from the test that produced it. An empty result
     * (this one) can be used, for example, as a fallback when an actual result cannot be constructed.
     * 
     * @return True if this result is empty.
     */
    public boolean isEmpty() {
        // Any NO_RESULT result counts as empty, even if it carries data.
        return this.status == TestStatus.NO_RESULT;
    }
}
