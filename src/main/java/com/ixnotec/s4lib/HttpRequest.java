/*
 * Performs one HTTP GET or POST through Apache HttpClient. open or openStreaming records the
 * method, URL and body, optional setRequestHeader calls add headers, and send builds an inner
 * request object and runs it. Before execution a signature header is computed from the URL path
 * plus body using HashUtil and CSecurity. 301, 302 and 307 responses with a new Location are
 * followed by re-opening and re-sending this same instance with the remaining timeout. The
 * response code, the lower-cased headers and the body stream are stored on the instance for the
 * getters, and close releases the stream and client.
 */
package com.ixnotec.s4lib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

public class HttpRequest {

    /**
     * GET without a body for the stored URI.
     */
    class HttpGetRequest extends AbstractHttpRequest {

        public HttpGetRequest(String uri, String user, String password) {
            super(uri, user, password);
        }

        @Override
        protected HttpUriRequest createRequest() {
            return new HttpGet(uri);
        }
    }

    /**
     * A null buffer becomes an empty array, so the POST always carries an entity, possibly of zero
     * length.
     */
    class HttpPostRequest extends AbstractHttpRequest {

        private final byte[] buffer;

        public HttpPostRequest(String uri, String user, String password, byte[] buffer) {
            super(uri, user, password);
            this.buffer = buffer == null ? "".getBytes() : buffer;
        }

        @Override
        protected HttpUriRequest createRequest() {
            HttpPost r = new HttpPost(uri);
            r.setEntity(new ByteArrayEntity(buffer));

            return r;
        }

    }

    /**
     * Inner, non-static class that reads and writes the enclosing request's client, headers and
     * response fields; subclasses only choose the HTTP method.
     */
    abstract class AbstractHttpRequest {
        String uri;
        int timeout;
        BasicHttpParams params;

        /**
         * Taken when the request object is built and used on redirect to charge the time already
         * spent against the timeout.
         */
        final long startTime = System.currentTimeMillis();

        /**
         * Also replaces the enclosing client with a fresh DefaultHttpClient holding the given
         * credentials for any host. For example, a timeout of 30000 stays 30000 ms, while 0 or a
         * negative value becomes Integer.MAX_VALUE.
         */
        AbstractHttpRequest(String uri, String user, String password) {
            this.uri = uri;
            // a non-positive timeout means no limit
            long to = myTimeoutValue > 0 ? myTimeoutValue : Integer.MAX_VALUE;
            to = to > Integer.MAX_VALUE ? Integer.MAX_VALUE : to; // ensure it's
                                                                  // no bigger
                                                                  // than
                                                                  // Integer.MAX_VALUE
            timeout = (int) to;

            client = new DefaultHttpClient();
            client.getCredentialsProvider().setCredentials(
                    new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM, AuthScope.ANY_SCHEME),
                    new UsernamePasswordCredentials(user, password));

            // Prepare request
            params = new BasicHttpParams();
            // The same millisecond value limits both connecting and each socket read.
            params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
            params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
            // Automatic redirects are off so run can follow them itself and re-sign each hop for
            // its own path.
            HttpClientParams.setRedirecting(params, false);
        }

        abstract HttpUriRequest createRequest();

        public void run() throws IOException {

            try {
                HttpUriRequest r = createRequest();

                // The signature header is put into requestHeaders before they are copied, so it
                // applies to this hop.
                r.addHeader("Accept", "*/*");
                // Add security header
                addSecurityHeaderToRequestHeaders(uri);

                // Hashtable enumeration order is unspecified, so headers are added in no fixed
                // order.
                Enumeration keys = requestHeaders.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    r.addHeader(key, requestHeaders.get(key));
                }
                r.setParams(params);
                HttpResponse response = client.execute(r);

                HttpEntity entity = response.getEntity();

                // This IOException is rewrapped by the catch below like any other failure.
                if (response.getStatusLine() == null) {
                    throw new IOException("Unable to get HTTPResponse StatusLine");
                } else {
                    myResponseCode = response.getStatusLine().getStatusCode();
                }
                // Handle Redirects
                if (redirects < MAX_REDIRECTS
                        && (myResponseCode == HttpStatus.SC_TEMPORARY_REDIRECT
                                || myResponseCode == HttpStatus.SC_MOVED_TEMPORARILY || myResponseCode == HttpStatus.SC_MOVED_PERMANENTLY)) {
                    // When several Location headers are present, only the last one is used.
                    Header[] ha = response.getHeaders("Location");
                    // find last location header
                    if (ha != null && ha.length != 0) {
                        Header h = ha[ha.length - 1];
                        String location = h.getValue();
                        // A Location equal to the current URL is not followed; the redirect
                        // response is then stored like a normal one.
                        if (!location.equals(HttpRequest.this.myUrl)) {
                            // Recompute the remaining timeout from the time
                            // used so far
                            int timePassed = (int) (System.currentTimeMillis() - startTime);
                            // For example, with 30000 ms and 12000 ms spent, the next hop gets
                            // 18000 ms; zero or less ends the chain with an IOException.
                            timeout -= timePassed;
                            if (timeout <= 0) {
                                throw new IOException("Timed out.");
                            }
                            // Delete security header, will be reset on each run
                            redirects++;
                            // Releases this hop's stream and client. Dropping the signature header
                            // makes the next run compute it afresh for the new URL's path.
                            close();
                            requestHeaders.remove("X-SIAuthString");
                            // The next request object's constructor reads this field, so the
                            // reduced timeout carries forward.
                            myTimeoutValue = timeout;
                            // Re-sends with the same method and byte body; the nested run stores
                            // the final response, and returning here skips storing this hop's
                            // headers.
                            open(myMethod, location, myBytePostData);
                            send();
                            return;
                        }
                    }
                }
                // Add to list of HTTP Response Headers
                for (Header allHeader : response.getAllHeaders()) {
                    // Names are lower-cased so getResponseHeader can match any case.
                    myResponseHeaders.put(allHeader.getName().toLowerCase(), allHeader.getValue());
                }

                if (entity != null) {
                    // The stream stays open for getInputStream or getResponseData; close or
                    // getResponseData releases it.
                    myInputStream = entity.getContent();

                }
            } catch (Exception e) {
                // Every failure, including the IOExceptions thrown above, surfaces as a new
                // IOException whose message joins the exception's toString and message.
                throw new IOException(e.toString() + ":" + e.getMessage());
            }
        }
    }

    /**
     * Caps how many redirect hops one instance follows; redirects is not reset by open.
     */
    private final static int MAX_REDIRECTS = 10;

    private static final String SECURITY_HEADER = "X-SIAuthString";

    /**
     * Default timeout in ms, copied into each instance at construction, so setTimeout affects only
     * instances created afterwards.
     */
    static long timeoutValue = 30 * 1000;

    /**
     * Replaced by each new inner request object and shut down by close.
     */
    DefaultHttpClient client;
    private byte[] myBytePostData;

    /**
     * myStreamPostData is drained into myBytePostData by send, so a redirect re-send can reuse the
     * bytes.
     */
    private InputStream myInputStream, myStreamPostData;
    private String myMethod, myUrl;
    private byte[] myResponse;

    private int myResponseCode;

    private long myTimeoutValue;

    private Hashtable<String, String> myResponseHeaders = new Hashtable<String, String>();

    private Hashtable<String, String> requestHeaders = new Hashtable<String, String>();

    int redirects = 0;

    HttpRequest() {
        myTimeoutValue = timeoutValue;
    }

    private void addSecurityHeaderToRequestHeaders(String uri) throws IOException {

        String path = getPathFromUrl(uri);
        if (path.length() > 0 && !isSlash(path.charAt(0))) {
            path = "/" + path;
        }

        String body = myBytePostData != null ? new String(myBytePostData) : "";
        if (body.length() > 0 || path.length() > 0) {
            byte[] md5MessageDigest = HashUtil.hashToByteArr((path + body).getBytes());

            String hmac = CSecurity.generateSignatureFromHash(md5MessageDigest);

            if (hmac != null) {
                setRequestHeader(SECURITY_HEADER, new String(Base64.encode(Hex.decode(hmac))));
            }
        }
    }

    private String getPathFromUrl(String url) {
        String path = null;

        try {
            // get rid of scheme and authority
            path = "";
            int i = url.indexOf(':');
            if (-1 != i) {
                url = url.substring(i + 1);
                if (isSlash(url.charAt(0)) ^ isSlash(url.charAt(1))) {
                    path = "";
                } else {
                    for (i = 2; i < url.length(); i++) {
                        if (isSlash(url.charAt(i))) {
                            break;
                        }
                    }
                    path = url.substring(Math.min(i + 1, url.length()));
                }
            }
        } catch (StringIndexOutOfBoundsException e) {
        }

        return path;
    }

    public static long getTimeout() {
        return timeoutValue;
    }

    /**
     * Backslashes count as separators as well.
     */
    private static boolean isSlash(char c) {
        return (c == '/' || c == '\\');
    }

    /**
     * Instances already created keep the timeout they copied at construction.
     */
    public static void setTimeout(long timeout) {
        HttpRequest.timeoutValue = timeout;
    }

    /**
     * Fields are nulled, so a second call finds nothing left to release.
     */
    public void close() {
        IOUtil.closeQuietly(myInputStream);

        if (null != client) {
            client.getConnectionManager().shutdown();
        }
        myInputStream = null;
        client = null;
    }

    /**
     * Throws when there was no response body, after close, or after getResponseData has consumed
     * the stream.
     */
    public InputStream getInputStream() throws IOException {
        if (myInputStream == null) {
            throw new IOException("null InputStream. possibly HttpRequest has already been closed.");
        }

        return myInputStream;
    }

    public int getResponseCode() {
        return myResponseCode;
    }

    /**
     * Reads the stream once and caches the bytes; later calls return the same array. The stream is
     * closed and cleared in finally even when reading fails, and with no body an empty array is
     * returned.
     */
    public byte[] getResponseData() throws IOException {
        if (myResponse == null) {
            try {
                if (myInputStream != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];

                    int len;
                    while ((len = myInputStream.read(buf)) != -1) {
                        bos.write(buf, 0, len);
                    }
                    myResponse = bos.toByteArray();
                }
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            } finally {
                IOUtil.closeQuietly(myInputStream);
                myInputStream = null;
            }
        }

        if (myResponse == null) {
            myResponse = "".getBytes();
        }
        return myResponse;
    }

    /**
     * Return the value of the HTTP response header field specified.
     * 
     * @param key
     *            The name of the HTTP response header field to be returned
     * 
     * @return The value of the HTTP response header field specified. null if no such header field is available.
     */
    public String getResponseHeader(String key) {
        return myResponseHeaders == null ? null : myResponseHeaders.get(key.toLowerCase());
    }

    /**
     * Only records the request; nothing is sent until send.
     */
    void open(String method, String url, byte[] postData) {
        this.myMethod = method;
        this.myUrl = url;
        this.myBytePostData = postData;
    }

    /**
     * Clearing the byte body makes send read this stream instead.
     */
    void openStreaming(String method, String url, InputStream postData) {
        this.myMethod = method;
        this.myUrl = url;
        this.myBytePostData = null;
        this.myStreamPostData = postData;
    }

    void send() throws IOException {
        // setup exec request
        AbstractHttpRequest req;
        // Only the exact string "POST" sends a body; any other method is sent as GET.
        if ("POST".equals(myMethod)) {
            if (null == myBytePostData && null != myStreamPostData) {
                // use postData streaming method
                myBytePostData = IOUtil.readAllFromStream(myStreamPostData);
                IOUtil.closeQuietly(myStreamPostData);
                myStreamPostData = null;
            }
            req = new HttpPostRequest(myUrl, "", "", myBytePostData);
        } else {
            req = new HttpGetRequest(myUrl, "", "");
        }
        // Blocks until the response arrives, including any redirect hops, or until an IOException
        // ends it.
        req.run();
    }

    /**
     * A later value for the same key replaces the earlier one, and headers persist across sends of
     * this instance.
     */
    void setRequestHeader(String key, String value) {
        requestHeaders.put(key, value);
    }
}
