/*
 * Checked exception for JSON that cannot be parsed into the expected shape; each constructor
 * passes a message, and optionally a cause, to Exception.
 */
package com.valsaro.pr.mytmobile.secureconnection.content.exception;

public class JsonHelperParseException extends Exception {
    private static final long serialVersionUID = 1765101049073727601L;

    public JsonHelperParseException(String message) {
        super(message);
    }

    public JsonHelperParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
