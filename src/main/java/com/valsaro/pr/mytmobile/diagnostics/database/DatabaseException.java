/*
 * Checked exception for database failures, with the message, message-plus-cause and cause-only
 * constructors of Exception, so callers must catch or declare it.
 */
package com.valsaro.pr.mytmobile.diagnostics.database;

public class DatabaseException extends Exception {

    private static final long serialVersionUID = -3511023313481126606L;

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable throwable ) {
        super(message, throwable);
    }

    public DatabaseException(Throwable throwable) {
        super(throwable);
    }

}
