/*
 * Builds the text of a body-less HTTP/1.1 request from a method, a URI and headers. Callers chain
 * addHeader calls, then call build, which adds a Host header from the URI, writes the request line
 * and then one line per header.
 */
package com.valsaro.pr.mytmobile.issueassist.throughput.util.http;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class SimpleHttpRequestBuilder {

    /* **********************************************
    * 		Instance fields
    * **********************************************/

    private final Map < String, String > headers = new HashMap < String, String > ();

    private final SimpleHttpRequestBuilder$HttpMethod method;
    private final Uri        uri;


    /* **********************************************
    * 		Constructors
    * **********************************************/

    public SimpleHttpRequestBuilder(SimpleHttpRequestBuilder$HttpMethod method, Uri uri) {
        this.method = method;
        this.uri = uri;
    }


    /* **********************************************
    * 		Instance Methods
    * **********************************************/

    private void appendHeaders(StringBuilder requestString) {
        // The headers live in a HashMap, so lines come out in no fixed order, not insertion order;
        // each is written as name, colon and space, value, CRLF.
        for (Map.Entry < String, String > entry : headers.entrySet()) {
            String headerName = entry.getKey();
            String headerValue = entry.getValue();

            requestString.append(headerName)
                         .append(": ")
                         .append(headerValue)
                         .append("\r\n");
        }
    }

    public SimpleHttpRequestBuilder addHeader(String name, String value) {
        // A repeated name replaces the earlier value, so each header name appears only once.
        headers.put(name, value);

        return this;
    }

    public String build() {
        StringBuilder requestString = new StringBuilder();

        // Going through addHeader means Host overwrites any Host set by the caller and remains in
        // the map for later build calls.
        addHeader("Host", uri.getHost());


        // The path and any query go on the request line, for example a GET of path /a starts with "GET /a
        // HTTP/1.1" and CRLF.
        String path = uri.getPath();
        // The query is used already encoded; only a null query omits the question mark, so a URI
        // with path /a and query x=1 gives "GET /a?x=1 HTTP/1.1".
        String query = uri.getEncodedQuery();
        requestString.append(method.name())
                     .append(' ')
                     .append(path == null || path.isEmpty() ? "/" : path)
                     .append(query == null ? "" : "?" + query)
                     .append(' ')
                     .append("HTTP/1.1")
                     .append("\r\n");
        appendHeaders(requestString);
        requestString.append("\r\n")
                     .append("\r\n");


        return requestString.toString();
    }
}
