package com.ixnotec.s4lib;

/**
 * Thrown by S4Session methods when an error occurs.
 *  
 */
public class S4Exception extends Exception {
    public S4Exception() {
        super();
    }

    public S4Exception(String message) {
        super(message);
    }
}
