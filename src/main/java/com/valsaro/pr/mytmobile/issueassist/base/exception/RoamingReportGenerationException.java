/*
 * Subtype of ReportGenerationException carrying a message and optionally a cause, so callers can
 * catch it separately or together with other report failures.
 */
package com.valsaro.pr.mytmobile.issueassist.base.exception;

public class RoamingReportGenerationException extends ReportGenerationException {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    public RoamingReportGenerationException(String detailMessage) {
        super(detailMessage);
    }

    public RoamingReportGenerationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
