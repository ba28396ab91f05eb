package com.valsaro.pr.mytmobile.diagnostics.test.exception;

/**
 * A general exception that indicates the unknown or not recognized test. This exception should be thrown when a test
 * with given criteria (usually ID) cannot be found.
 * 
 */
public class UnknownTestException extends Exception {
    private static final long serialVersionUID = 6497548583176012475L;

    /**
     * Checked. Thrown when no test matches the given criteria, usually an ID.
     */
    public UnknownTestException(final String str) {
        super(str);
    }

    public UnknownTestException(final String str, final Throwable e) {
        super(str, e);
    }

    public UnknownTestException(final Throwable e) {
        super(e);
    }
}
