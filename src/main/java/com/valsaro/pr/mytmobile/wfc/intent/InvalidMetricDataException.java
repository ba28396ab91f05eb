/*
 * Checked exception that carries only a message and no cause.
 */
package com.valsaro.pr.mytmobile.wfc.intent;

public class InvalidMetricDataException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidMetricDataException(String message) {
        super(message);
    }

}
