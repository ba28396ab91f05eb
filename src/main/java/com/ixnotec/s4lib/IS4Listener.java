package com.ixnotec.s4lib;

/**
 * Listener to track provisioning progress.
 * 
 */
public interface IS4Listener {
    /**
     * This is triggered when a provisioning error has occured. This incorporates a reason for the error as well as the
     * exception that was thrown, if available.
     * 
     * @param reason
     *            the reason this error occurred
     * @param e
     *            - exception that caused this error
     */

    @Deprecated
    void provisionError(String reason, Exception e);

    /**
     * An actionable provisioning message is available.
     * 
     * @param msg
     */
    void provisionMessage(String msg);
}
