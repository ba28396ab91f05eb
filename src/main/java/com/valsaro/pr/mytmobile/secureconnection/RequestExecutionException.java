/*
 * Checked exception that passes a message and the Throwable that caused it straight to Exception.
 */
package com.valsaro.pr.mytmobile.secureconnection;

public class RequestExecutionException extends Exception {

  private static final long serialVersionUID = 6794999879428463397L;

  public RequestExecutionException(final String msg, final Throwable exc) {
    super(msg, exc);
  }
}
