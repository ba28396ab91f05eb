/*
 * Checked exception for failed report generation; the roaming and declined variants extend it, so
 * one catch of this type handles them all.
 */
package com.valsaro.pr.mytmobile.issueassist.base.exception;

public class ReportGenerationException extends Exception {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Leaves both message and cause null.
     */
    public ReportGenerationException() {
        super();
    }

    public ReportGenerationException(String detailMessage) {
        super(detailMessage);
    }

    public ReportGenerationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
