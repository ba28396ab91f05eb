/*
 * Checked exception extending Exception directly, so handlers of ReportGenerationException do not
 * catch it; it offers only a no-argument form and a message-with-cause form.
 */
package com.valsaro.pr.mytmobile.issueassist.base.exception;

public class SignalStrengthUnavailableException extends Exception {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    public SignalStrengthUnavailableException() {
        super();
    }

    @SuppressWarnings("unused")
    public SignalStrengthUnavailableException(String detailMessage,
                                              Throwable throwable) {
        super(detailMessage, throwable);
    }
}
