package com.valsaro.pr.mytmobile.issueassist.throughput.exception;

/**
 * Exception that is thrown in case the measurement cannot be performed for some
 * reason.
 *
 */
public class ThroughputMeasurementException extends Exception {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    public ThroughputMeasurementException(String detailMessage) {
        super(detailMessage);
    }

    public ThroughputMeasurementException(String detailMessage,
                                          Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * With only a cause, the detail message is the cause's toString(), or null when the cause is
     * null.
     */
    public ThroughputMeasurementException(Throwable throwable) {
        super(throwable);
    }

}
