/*
 * Callbacks for an HTTP failure or a completed request.
 */
package com.ixnotec.s4lib;

import java.io.IOException;

interface HttpListener {
    public void httpError(IOException e);

    public void httpResponseReceived(HttpRequest response);
}
