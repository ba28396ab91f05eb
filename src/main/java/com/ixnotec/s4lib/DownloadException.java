package com.ixnotec.s4lib;

/**
 * Exception containing information about provisioning error. If orignalException is not null then it provides
 * additional information about origin of the problem.
 * 
 */
public class DownloadException extends S4Exception {
    /**
     * General error.
     */
    public static final int ERROR_GENERAL = 0;
    /**
     * JSON parse error
     */
    public static final int ERROR_JSON = 1;
    /**
     * Error during data security checks
     */
    public static final int ERROR_SECURITY = 2;
    /**
     * Error while communicating with server
     */
    public static final int ERROR_SERVER = 3;
    /**
     * SMS error
     */
    public static final int ERROR_SMS = 4;

    private final int errorCode;
    private final Exception originalException;

    DownloadException(int errCode) {
        this(errCode, null, null);

    }

    DownloadException(int errCode, String message) {
        this(errCode, message, null);
    }

    DownloadException(int errCode, String message, Exception origException) {
        super(message);
        this.errorCode = errCode;
        originalException = origException;
    }

    /**
     * 
     * @return error code associated with source of the problem. Use this to determine solution to the problem.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public Exception getOriginalException() {
        return originalException;
    }

    @Override
    public String toString() {
        return "ProvisionException: code = " + errorCode + ", msg = " + getMessage() + ", original exception = "
                + originalException;
    }
}
