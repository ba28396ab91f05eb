package com.valsaro.pr.mytmobile.diagnostics.test.exception;

/**
 * Thrown by a test that cannot perform its check on this device (the state it reads is missing or
 * unreadable); the run gives the test an empty result.
 */
public class TestExecutionException extends Exception {
    private static final long serialVersionUID = -2470551316716213046L;

    public TestExecutionException(final String str) {
        super(str);
    }

    public TestExecutionException(final String str, final Throwable e) {
        super(str, e);
    }

    public TestExecutionException(final Throwable e) {
        super(e);
    }
}
