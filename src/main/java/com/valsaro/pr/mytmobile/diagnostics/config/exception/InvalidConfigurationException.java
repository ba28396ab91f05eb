/*
 * Checked exception signalling an invalid configuration; its constructors mirror Exception's
 * message, message-plus-cause and cause-only forms.
 */
package com.valsaro.pr.mytmobile.diagnostics.config.exception;

public class InvalidConfigurationException extends Exception {

    private static final long serialVersionUID = 1;

    public InvalidConfigurationException(String message) {
        super(message);
    }

    public InvalidConfigurationException(String message, Throwable throwable ) {
        super(message, throwable);
    }

    public InvalidConfigurationException(Throwable throwable) {
        super(throwable);
    }

}
