/*
 * Network exception raised when the usage server answers with an error code; it carries the
 * server's message both as the exception message and through getParsedErrorMessage.
 */
package com.valsaro.pr.mytmobile.connection;

import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;

public class MobileDataUsageOperation$ServerSideException extends NetworkException {
  private static final long serialVersionUID = -8400489216272175383l;
  private final String parsedErrorMessage;

  public MobileDataUsageOperation$ServerSideException(String parsedErrorMessage) {
    super(parsedErrorMessage);
    this.parsedErrorMessage = parsedErrorMessage;
  }

  public String getParsedErrorMessage() {
    return parsedErrorMessage;
  }
}
