package com.valsaro.pr.mytmobile.secureconnection;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Provides a way to sign requests prior to their immediate execution. This can be used to sign a
 * specific request - ie. Add the X-HMAC field.
 */
public interface IRequestModifier {

  /**
   * Called just before the request runs. It works only by changing the request in place.
   */
  public void modify(HttpUriRequest request, String baseUrl, String sessionKey,
      String entryParameter);
  
}
