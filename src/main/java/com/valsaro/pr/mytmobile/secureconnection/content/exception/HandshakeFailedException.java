/*
 * Checked security exception for a handshake that failed. Its four constructors pass a message and
 * cause to GeneralSecurityException unchanged, and HandshakeOperation wraps it into a
 * NetworkException when performHandshake throws it.
 */
package com.valsaro.pr.mytmobile.secureconnection.content.exception;

import java.security.GeneralSecurityException;

/**
 * Exception for handshake failures.
 */
public class HandshakeFailedException extends GeneralSecurityException {
    private static final long serialVersionUID = 419591040076335911L;

    public HandshakeFailedException() {
        super();
    }

    public HandshakeFailedException(String message) {
        super(message);
    }

    public HandshakeFailedException(String message, Throwable cause) {
        super(message, cause);
    }

    public HandshakeFailedException(Throwable cause) {
        super(cause);
    }
}
