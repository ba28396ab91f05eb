/*
 * Request methods for SimpleHttpRequestBuilder; build writes the constant's name verbatim as the
 * method on the request line.
 */
package com.valsaro.pr.mytmobile.issueassist.throughput.util.http;

public enum SimpleHttpRequestBuilder$HttpMethod {

        GET,

        POST,

        PUT
    }
