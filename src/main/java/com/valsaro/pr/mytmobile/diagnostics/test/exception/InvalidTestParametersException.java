package com.valsaro.pr.mytmobile.diagnostics.test.exception;

/**
 * A general exception that indicates the invalid test parameters on test creation or run. This exception should be
 * thrown when test parameters have a wrong format or invalid in some other way.
 * 
 */
public class InvalidTestParametersException extends Exception {
    private static final long serialVersionUID = 5504855835923575341L;

    /**
     * Checked. Thrown from validateParameters, for example when BatteryLevelTest's minimum level
     * is not accepted as a percentage.
     */
    public InvalidTestParametersException(final String str) {
        super(str);
    }

    public InvalidTestParametersException(final String str, final Throwable e) {
        super(str, e);
    }

    public InvalidTestParametersException(final Throwable e) {
        super(e);
    }
}
