/*
 * Checked exception extending Exception directly with no-argument, message and message-with-cause
 * constructors; being outside the ReportGenerationException hierarchy, it needs its own catch.
 */
package com.valsaro.pr.mytmobile.issueassist.base.exception;

public class UnknownLocationException extends Exception {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    public UnknownLocationException() {
        super();
    }

    public UnknownLocationException(String detailMessage) {
        super(detailMessage);
    }

    public UnknownLocationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
