package com.valsaro.pr.mytmobile.diagnostics.report.exception;

/**
 * Checked exception for failures while building a report. Callers must catch or declare it.
 */
public class ReportException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a report exception with a descriptive message.
     * 
     * @param str
     *            A string describing an error in the report portion of this
     *            application.
     */
    public ReportException(final String str) {
        super(str);
    }

    /**
     * Creates a report exception with a descriptive message and a cause.
     */
    public ReportException(final String str, final Throwable e) {
        // Keep the cause so the original stack trace is not lost.
        super(str, e);
    }

    /**
     * Creates a report exception wrapping another exception.
     */
    public ReportException(final Throwable e) {
        super(e);
    }

}
