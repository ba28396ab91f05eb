package com.valsaro.pr.mytmobile.diagnostics.test.exception;

/**
 * A general exception that wraps possible test load exceptions, thus providing a consistent API for test loading
 * implementations.
 * 
 */
public class TestLoadException extends Exception {
    private static final long serialVersionUID = -7412415569704660829L;

    /**
     * Checked wrapper, so test loaders expose one exception type whatever the underlying cause.
     */
    public TestLoadException(final String str) {
        super(str);
    }

    public TestLoadException(final String str, final Throwable e) {
        super(str, e);
    }

    public TestLoadException(final Throwable e) {
        super(e);
    }
}
