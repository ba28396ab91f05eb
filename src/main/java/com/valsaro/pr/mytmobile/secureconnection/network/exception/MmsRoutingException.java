/*
 * Checked exception with a fixed message for when MMS routing cannot be enabled. It extends
 * Exception directly, not NetworkException.
 */
package com.valsaro.pr.mytmobile.secureconnection.network.exception;

public class MmsRoutingException extends Exception {
    private static final long serialVersionUID = -2680454474291922475L;

    public MmsRoutingException() {
        super("Could not enable MMS routing");
    }
}
